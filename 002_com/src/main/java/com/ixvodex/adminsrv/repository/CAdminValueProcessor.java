package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXQsMap;
import com.ixvodex.util.CXStringUtils;

import java.util.Map;

/**
 * Mise en forme de valeur d'un parametre en fonction des param des {@link CAdminRepositoryField} <br>
 * Exemple:
 * <ul>
 * <li>path = windows | unix : conversion des separateurs / et \</li>
 * <li>replaceall = val1|val2 : convertion de val1 en val2 (methode :
 * {@link com.ixvodex.util.CXStringUtils#strReplaceAll(String, String, String)})</li>
 * </ul>
 */
public class CAdminValueProcessor extends CAdminObject
{
   private static final String PARAM_PATH        = "path";
   private static final String PATH_UNIX         = "unix";
   private static final String PATH_WINDOWS      = "windows";
   private static final String PARAM_REPLACE_ALL = "replaceall";
   private CXQsMap             pParams;

   /**
    * Construction
    * 
    * @param aContext
    *           : context
    * @param aParams
    *           : list des actions de traduction de la valeur
    * @throws Exception
    */
   public CAdminValueProcessor(CAdminContext aContext, CXQsMap aParams) throws Exception
   {
      super(aContext);
      pParams = aParams;
   }

   /**
    * @return true si il existe au moins une operation de mise en forme de la valeur a effectuer
    */
   private boolean mustDoSomething()
   {
      // A null or empty map leaves the value unchanged.
      return pParams != null && pParams.size() != 0;
   }

   /**
    * @param aValue
    *           : valeur a traitee
    * @return la valeur traitee en application les regles de mis en formes
    *         {@link CAdminValueProcessor}
    */
   public String processValue(String aValue)
   {
      if (mustDoSomething())
      {
         StringBuilder wSb = new StringBuilder("   Value processor action(s) :");
         // Actions run in the map's entry order, each on the output of the previous one.
         for (Map.Entry<String, String> wEntry : pParams.getEntries())
         {
            String wActionKey = wEntry.getKey();
            String wActionArgs = wEntry.getValue();
            boolean wDone = true;
            if (PARAM_PATH.equals(wActionKey))
            {
               // Only the exact values "unix" and "windows" are known; any other path value is
               // logged as unknown and leaves the value unchanged.
               if (PATH_UNIX.equals(wActionArgs))
                  aValue = CXStringUtils.strReplaceAll(aValue, "\\", "/");
               else if (PATH_WINDOWS.equals(wActionArgs))
                  aValue = CXStringUtils.strReplaceAll(aValue, "/", "\\");
               else
                  wDone = false;
            }
            else if (PARAM_REPLACE_ALL.equals(wActionKey))
               aValue = processReplaceAll(aValue, wActionArgs);
            else
               wDone = false;
            if (wDone)
               wSb.append(" - ").append(wActionKey).append("=[").append(wActionArgs).append(']');
            else
               wSb.append(" - \"").append(wActionKey).append("\" unknown.");
            // The log line builds up across the loop, so each write repeats the earlier actions.
            logWrite(wSb.toString());
         }
      }
      return aValue;
   }

   /**
    * @param aValue
    *           : valeur a traitee
    * @param aReplacementArg
    *           : syntaxe from|by
    * @return la valeur traitee en application des regles de mises en formes
    *         {@link CAdminValueProcessor}
    */
   protected String processReplaceAll(String aValue, String aReplacementArg)
   {
      int wPos = aReplacementArg.indexOf('|');
      // A separator at position 0 or missing means no search text, so the value is left unchanged;
      // for "a|b", "a" is replaced by "b", and for "a|" it is removed.
      if (wPos > 0)
      {
         String wWhat = aReplacementArg.substring(0, wPos);
         String wBy = wPos + 1 < aReplacementArg.length() ? aReplacementArg.substring(wPos + 1) : "";
         aValue = CXStringUtils.strReplaceAll(aValue, wWhat, wBy);
      }
      return aValue;
   }
}
