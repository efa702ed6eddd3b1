/*
 * Reads a repository field definition sheet from an Excel file as a POI HSSF event listener,
 * turning each data row into a field entry in a repository DOM. processRecord stores the shared
 * string table and sends every number or shared-string cell to startCell. startCell skips row 0,
 * closes the previous field when the row changes and opens a new one through startRow. endRow
 * validates the current field, adds it under the fields element and counts it. The SST record must
 * reach processRecord before any LabelSST cell, since label text is looked up in it.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;

import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.w3c.dom.Element;

/**
 * Factorisation lecture hssf pour le repository
 */
class HssfRepositoryReader extends CAdminObject implements HSSFListener{
    /**
     * Field being filled from the current row; null when no row is open, when the row was skipped
     * with '#', or when it was already closed at column 15.
     */
    CAdminRepositoryField pField;  //champ en cours de lecture
    private CXDomUtils pDom;
    private CAdminRepositoryTools pRepositoryTools;
    /**
     * Row index of the last cell seen; the starting value -1 makes the first data row count as a
     * row change.
     */
    int pRowIdx=-1;
    int pNbField=0;
    private Element pFieldRoot;
    //Stockage information SharedStringTable SST record
    private SSTRecord sstrec;

    HssfRepositoryReader(CAdminContext aContext,CAdminRepositoryTools aRepositoryTools) throws Exception{
        super(aContext);
        pRepositoryTools=aRepositoryTools;
        pDom=new CXDomUtils();
        // The fields element sits under the repository root; endRow adds every accepted field
        // here.
        pFieldRoot=pDom.appendChildElmt(pDom.setRootElmt("repository"),"fields");
    }

    //le field n'est ajoute que si ses proprietes sont valides
    void endRow(){
        logBeginStep("endRow");
        try{
            //une ligne de plus
            if(pField!=null){
                // Any failure here or in addFieldInDom drops the field: the finally block clears
                // it and pNbField is not incremented.
                pField.checkProperties();
                pRepositoryTools.addFieldInDom(pFieldRoot,pField);
                pNbField++;
                logWriteDescr("NbField",pNbField);
            }
        }catch(Exception e){
            String wMess=e.getMessage();
            if(wMess==null){
                // Exceptions without a message are logged by their short form; the others are
                // logged with their class simple name before the message.
                wMess=CException.eMiniInString(e);
            }else{
                wMess=e.getClass().getSimpleName()+' '+wMess;
            }
            logErr("##### "+wMess);
        }finally{
            // Clearing the field means a second endRow for the same row, for example one from the
            // next row change after column 15, adds nothing.
            if(pField!=null){
                pField=null;
            }
        }
        logEndStep();
    }

    private void logErr(String aMessage){
        logWrite(aMessage);
        System.out.println(aMessage);
    }

    CXDomUtils getDom(){
        return pDom;
    }


    void logCell(short aFXIndex,int aRow,int aCol,String aValue){
        StringBuilder wSB=new StringBuilder(128);
        CStringFacilities.addInStringDescr(wSB,"cell",CStringFacilities.alignStringToRight(String.valueOf(aFXIndex),3));
        CStringFacilities.addInStringDescr(wSB,"row",CStringFacilities.alignStringToRight(String.valueOf(aRow),3));
        CStringFacilities.addInStringDescr(wSB,"column",CStringFacilities.alignStringToRight(String.valueOf(aCol),3));
        CStringFacilities.addInStringDescr(wSB,"value",aValue);
        logWrite(wSB.toString());
    }

    @Override
    public void processRecord(Record record) {
        switch (record.getSid()){
        case BoundSheetRecord.sid:
            BoundSheetRecord bsr = ( BoundSheetRecord ) record;
            logWrite("New sheet named: " + bsr.getSheetname());
            break;
        case BOFRecord.sid:
            BOFRecord bof = ( BOFRecord ) record;
            if ( bof.getType() == bof.TYPE_WORKBOOK )
            {
                logWrite("Encountered workbook");
            } else if ( bof.getType() == bof.TYPE_WORKSHEET )
            {
                logWrite("Encountered sheet reference");
            }
            break;
        case NumberRecord.sid:
            NumberRecord numrec = (NumberRecord) record;
            // Numeric cells reach startCell as String.valueOf(double), so 3 arrives as "3.0".
            startCell(numrec.getXFIndex(),numrec.getRow(),numrec.getColumn(),String.valueOf(numrec.getValue()));
            break;
        case SSTRecord.sid:
            //Information pour la lecture valeur LABELSST
            sstrec = (SSTRecord) record;
            break;
        case LabelSSTRecord.sid:
            LabelSSTRecord lrec = (LabelSSTRecord) record;
            startCell(lrec.getXFIndex(),lrec.getRow(),lrec.getColumn(),sstrec.getString(lrec.getSSTIndex()).getString());
            break;
        }
    }

    //standardisation lecture d'attribut
    void setFieldAttribut(int  aCol, String aValue){
        try{
            if (pField!=null){
                pField.setOneFieldAttribut(aCol,aValue);
            }
        }catch(Exception e){
            logWrite(e);
        }
    }

    //standardisation lecture d'une cellule
    void startCell(short aFXIndex,int aRow,int aCol,String aValue){
        // Row 0 is treated as a header and ignored.
        if(aRow>0){
            logCell(aFXIndex,aRow,aCol,aValue);
            //Change de champ => traiter le champ en cours
            if(pRowIdx!=aRow){
                endRow();
                startRow(aRow,aValue);
            }
            // Cells after column 15 on a row already closed are ignored by setFieldAttribut,
            // because pField is then null.
            setFieldAttribut(aCol,aValue);
            //fin du traitement de ligne => terminer la lecture ligne
            if(aCol==15){
                endRow();
            }
        }
    }

    void startRow(int aRow, String aValue) {
        try{
            // The first cell seen on a row decides: a value starting with '#' marks a skipped row,
            // and an empty value throws, is logged and also leaves pField null.
            if (aValue!=null && aValue.charAt(0)!='#'){
                pField=new CAdminRepositoryField(getContext());
            }
        }catch(Exception e){
            logWrite(e);
        }finally{
            // The row index is recorded even when creation fails, so later cells of that row do
            // not restart it.
            pRowIdx=aRow;
        }
    }

}
