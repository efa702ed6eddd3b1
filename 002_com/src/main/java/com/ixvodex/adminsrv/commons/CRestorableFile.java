/*
 * Restores one file from a backup copy. restore copies the backup over the target file, and can
 * first save the target's current content beside the backup with a .modified extension. clean
 * deletes the backup once it is no longer needed. The description adds both absolute paths after
 * the kind written by CRestorable.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.IDescriber;

public class CRestorableFile extends CRestorable implements IDescriber {
  public static boolean KEEPMODIF = true;
  private final static String LIB_FILE_TO_RESTORE = "FileToRestore";
  private final static String LIB_BACKUP_FILE = "BackupFile";

  private CXFile pFileToRestore;
  private CXFile pBackupFile;
  /**
   * When true, restore saves the current target file before overwriting it, so the modified
   * content is not lost.
   */
  private boolean pWantKeepModifiedOnError;

  public CRestorableFile(CAdminContext aContext, CXFile aFileToRestore, CXFile aSavedFile, boolean aWantKeepModifiedOnError) throws Exception {
    super(aContext);

    pFileToRestore = aFileToRestore;
    pBackupFile = aSavedFile;
    pWantKeepModifiedOnError = aWantKeepModifiedOnError;
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LIB_FILE_TO_RESTORE, pFileToRestore.getAbsolutePath());
    CStringFacilities.addInStringDescr(aSB, LIB_BACKUP_FILE, pBackupFile.getAbsolutePath());
    return aSB;
  }

  @Override
  public void clean() throws Exception {
    // A missing backup is only a warning here, while restore reports the same case as an error.
    if (pBackupFile.exists()) {
      logWrite("Delete backup file [%s] ", pBackupFile.getAbsolutePath());
      pBackupFile.delete();
    } else {
      getContext().addMsgWarning("misc.file.notfound", pBackupFile.getAbsolutePath());
    }
  }

  @Override
  public ERestorableKind getKind() {
    return ERestorableKind.FILE;
  }

  @Override
  public void restore() throws Exception {
    if (!pBackupFile.exists()) {
      CAdminError.errPost("misc.file.notfound", pBackupFile.getAbsolutePath());
    }

    // This runs before the backup is copied, because the copy overwrites the target content that
    // is being kept.
    if (isModifiedKeeped()) {
      keepFileBeforeRestore();
    }

    logWrite("Restore file [%s] with [%s]", pFileToRestore.getAbsolutePath(), pBackupFile.getAbsolutePath());
    pBackupFile.duplicateIn(pFileToRestore, false);
  }

  private void keepFileBeforeRestore() throws Exception {
    // The saved copy sits in the backup's directory, named after the backup without its extension
    // and with .modified appended.
    CXFile wKeepedFile = new CXFile(pBackupFile.getParent(), pBackupFile.getNameWithoutExtension() + ".modified");
    logWrite("Keep modified file [%s] in [%s]", pFileToRestore.getAbsolutePath(), wKeepedFile.getAbsolutePath());
    pFileToRestore.copyTo(wKeepedFile, true);
  }

  private boolean isModifiedKeeped() {
    return pWantKeepModifiedOnError;
  }

}
