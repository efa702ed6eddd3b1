/*
 * Normalises repository field values according to each field's automatic format and counts
 * failures across calls. For the pathdir format, formatAuto checks that the directory exists and
 * returns its path. For the virtualpath format, it adds a leading slash. Blank values only raise a
 * warning on writable fields. Each null result increments a counter. After a batch,
 * checkMemorizedError posts a single error if any failure was counted, and razMemorizedError
 * clears the counter.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepositoryField;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXStringUtils;

public class CAdminParamFormater extends CAdminObject
{
   /*
    * Formats automatiques supportÚs.
    */
   public static final String FRMT_PATHDIR  = "pathdir";
   public static final String FRMT_PATHVIRT = "virtualpath";

   private int     pNbMemorizedError = 0;
   private boolean pFormatError      = false;

   
   
   public CAdminParamFormater( CAdminContext aEnv ) throws Exception
      {
      super( aEnv );
      }
   
  
   
   public void checkMemorizedError() throws Exception
      {
      if( hasMemorizedError() == true )
         {
         // The failure count is logged before the error is posted, so the log shows how many
         // fields failed.
         logWrite( "Formater has [%d] memorized error(s). ", pNbMemorizedError );
         CAdminError.errPost( "rep.fld.format" );
         }
      }

 
   
   public String formatAuto( CAdminRepositoryField aField, String aValue ) throws Exception
      {
      // Reset on each call so that hasFormatError reflects only the latest value.
      pFormatError = false;
      // The original, untrimmed value is returned unless a branch below replaces it.
      String wResult = aValue;
      if( aField != null && aField.hasFormatAuto() == true )            
         {
         String wFormat = aField.getFormatAuto();
         String wValue  = CXStringUtils.strFullTrim( aValue );
         if( wValue.length() != 0 )   
            {
            if( wFormat.equals( FRMT_PATHDIR ) )   
               {
               CXFileDir wDir = new CXFileDir( wValue );
               if( wDir.exists() == false )
                  {                            
                  // Adds an error message and yields null, which is then counted as a format
                  // error.
                  addMessageError( "rep.fld.formatdir", aField.getFullName(), wDir.getAbsolutePath() );
                  wResult = null;               
                  }
               else
                  wResult = wDir.getPath( false );
               }                  
            else if( wFormat.equals( FRMT_PATHVIRT ) ) 
               {
               // For example, "app/web" becomes "/app/web", while "/app" is left as given.
               if( wValue.startsWith( "/" ) == false )
                  wResult = "/" + wValue;
               }
            }
         else  
            {
            if( aField.isWrite() == true )
               addMsgWarning( "cfg.emptyvalue", aField.getFullName() );
            }
         }
      // Only a null result counts as an error. Empty-value warnings do not.
      pFormatError = ( wResult == null );
      memorizeError( pFormatError );
      return wResult;
      }
   
   public boolean hasMemorizedError()
      {
      return pNbMemorizedError > 0;
      }
   
   public boolean hasFormatError()
      {
      return pFormatError;
      }
   
   /*------------------------------------------------------------------------------------------------------------------
   * Compte une erreur de format.
   ------------------------------------------------------------------------------------------------------------------*/
   private void memorizeError( boolean aFormatError )
      {
      if ( aFormatError == true )
         pNbMemorizedError++;
      }
   
   /**
    * Package-private reset of the failure count. hasFormatError keeps its last value.
    */
   void razMemorizedError()
      {
      pNbMemorizedError = 0;
      }
   }
