/*
 * Holds the install version of the Repository as five strings read from a Properties object under
 * the ivers, iversname, iversnum, ipatch and ibranch keys, and writes them into a StringBuilder or
 * a trace buffer. The constructor reads each key through its setter, and a missing key gives null
 * except for the branch, which becomes an empty string. isOK then checks that patch, vers,
 * versname and versnum are set, while the branch is never checked.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CObject;
import com.ixvodex.util.CStringFacilities;

import java.util.Properties;

/**
 * Information de version du Repository, lue a partir des proprietes d'installation
 * iversname, iversnum, ivers, ipatch et ibranch.
 */
public class CAdminRepositoryVersion extends CObject
{
   /**
    * Name passed to the CObject constructor for every instance of this class.
    */
   public static final String REPVERS                  = "REPVERS";
   public static final String ARGS_CMD_INSTALLPATCH    = "ipatch";
   public static final String ARGS_CMD_INSTALLVERS     = "ivers";
   public static final String ARGS_CMD_INSTALLVERSNAME = "iversname";
   public static final String ARGS_CMD_INSTALLVERSNUM  = "iversnum";
   public static final String ARGS_CMD_INSTALLBRANCH  = "ibranch";

   /**
    * Never null after construction, because setBranch turns null into an empty string.
    */
   private String             pBranch;
   private String             pPatch;
   private String             pVers;
   private String             pVersname;
   private String             pVersnum;

   /**
    * Constructeur d'une version a partir de proprietes d'installation
    * 
    * @param aProperties
    *           : notamment les proprietes de la versions d'installation :
    *           <ul>
    *           <li>{@link #ARGS_CMD_INSTALLPATCH}</li>
    *           <li>{@link #ARGS_CMD_INSTALLVERS}</li>
    *           <li>{@link #ARGS_CMD_INSTALLVERSNUM}</li>
    *           <li>{@link #ARGS_CMD_INSTALLVERSNAME}</li>
    *           <li>{@link #ARGS_CMD_INSTALLBRANCH}</li>
    *           </ul>
    */
   public CAdminRepositoryVersion(Properties aProperties)
   {
      super(REPVERS);
      // Properties.getProperty returns null for an absent key, so a missing ivers, iversname,
      // iversnum or ipatch leaves that field null and makes isOK false.
      setVersname(aProperties.getProperty(ARGS_CMD_INSTALLVERSNAME));
      setVersnunm(aProperties.getProperty(ARGS_CMD_INSTALLVERSNUM));
      setVers(aProperties.getProperty(ARGS_CMD_INSTALLVERS));
      setPatch(aProperties.getProperty(ARGS_CMD_INSTALLPATCH));
      setBranch(aProperties.getProperty(ARGS_CMD_INSTALLBRANCH));
   }

   //
   // ////////////////////////////////////////////////////////
   // Methodes surchargees de la classe CObject
   // ////////////////////////////////////////////////////////
   //

   /*
    * (non-Javadoc)
    * 
    * @see com.ixvodex.util.CObject#addDescrInSB(java.lang.StringBuilder)
    */
   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB)
   {
      // Both description methods write the fields in the same order: vers, versname, versnum,
      // patch, branch.
      CStringFacilities.addInStringDescr(aSB, ARGS_CMD_INSTALLVERS, getVers());
      CStringFacilities.addInStringDescr(aSB, ARGS_CMD_INSTALLVERSNAME, getVersname());
      CStringFacilities.addInStringDescr(aSB, ARGS_CMD_INSTALLVERSNUM, getVersnum());
      CStringFacilities.addInStringDescr(aSB, ARGS_CMD_INSTALLPATCH, getPatch());
      CStringFacilities.addInStringDescr(aSB, ARGS_CMD_INSTALLBRANCH, getBranch());
      return aSB;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ixvodex.util.CObject#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
    */
   @Override
   public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
   {
      aTB.appendDescr(ARGS_CMD_INSTALLVERS, getVers());
      aTB.appendDescr(ARGS_CMD_INSTALLVERSNAME, getVersname());
      aTB.appendDescr(ARGS_CMD_INSTALLVERSNUM, getVersnum());
      aTB.appendDescr(ARGS_CMD_INSTALLPATCH, getPatch());
      aTB.appendDescr(ARGS_CMD_INSTALLBRANCH, getBranch());
      return aTB;
   }

   //
   // ///////////////////
   // Methodes
   // ///////////////////
   //

   /**
    * @return true si les informations de version sont OK
    */
   public boolean isOK()
   {
      // Only null counts as missing, so an empty string passes. For example, ivers="" with the
      // other three keys set gives true, and an absent ibranch never affects the result.
      return hasPatch() && hasVers() && hasVersname() && hasVersnum();
   }

   //
   // ///////////////////
   // Accesseurs
   // ///////////////////
   //

   public String getPatch()
   {
      return pPatch;
   }

   public String getBranch()
   {
      return pBranch;
   }

   public String getVers()
   {
      return pVers;
   }

   public String getVersname()
   {
      return pVersname;
   }

   public String getVersnum()
   {
      return pVersnum;
   }

   /**
    * Tests the value returned by the getter, so a later setter call with null flips the result.
    */
   public boolean hasPatch()
   {
      return getPatch() != null;
   }

   public boolean hasVers()
   {
      return getVers() != null;
   }

   public boolean hasVersname()
   {
      return getVersname() != null;
   }

   public boolean hasVersnum()
   {
      return getVersnum() != null;
   }

   public void setBranch(String branch)
   {
      // Branch is optional, so null is kept as an empty string, which the description methods
      // print in place of null.
      if (branch == null)
         branch = "";
      pBranch = branch;
   }

   public void setPatch(String patch)
   {
      pPatch = patch;
   }

   public void setVers(String vers)
   {
      pVers = vers;
   }

   public void setVersname(String versname)
   {
      pVersname = versname;
   }

   /**
    * Stores the value of the iversnum property that getVersnum and hasVersnum read.
    */
   public void setVersnunm(String versnum)
   {
      pVersnum = versnum;
   }
}
