/*
 * Holds the parameters of one subprogram call as a plain bean whose annotations, not its code,
 * describe the exchange. The class-level X3Spgm gives the traitement, subProg and version. Each
 * accessor's X3Param or X3ParamCollection gives a parameter id, a position paramNum from 0 to 9, a
 * size and a type. Single values sit in scalar fields, while KEY, DATA, MESLEV and MESID are held
 * as string lists. The class enforces no rules between fields; whatever reads the annotations
 * decides how the values are written and read.
 */
package com.zenvonor.x3.shared.sdata.request.spgm;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

@X3Spgm(
    traitement = "SUBAJCEXT",
    subProg = "CNTGET",
    version = 2
)
public class CSpgmCntGet {

    private String code;
    /**
     * Each list starts empty, so its getter returns a non-null list until a setter stores null.
     * The setters store the caller's list reference as is, so later changes to that list show
     * here.
     */
    private List<String> key = new ArrayList<String>();
    private List<String> data = new ArrayList<String>();
    private List<String> mesLev = new ArrayList<String>();
    private List<String> mesId = new ArrayList<String>();
    private String mes;
    private String timeStamp;
    /**
     * Unset int fields read as 0, as Java defaults them.
     */
    private int ajChVer;
    private String xsdFlow;
    private int devMode;

    @X3Param(
        id = "CODE",
        paramNum = 0,
        size = 20,
        type = "STRU"
    )
    public String getCode() {
        return this.code;
    }

    /**
     * KEY gives a fixed dim of 10, while DATA, MESLEV and MESID name getKey as their dim instead
     * of a number.
     */
    @X3ParamCollection(
        id = "KEY",
        paramNum = 1,
        size = 20,
        dim = "10",
        type = "STRU",
        javaType = "String"
    )
    public List<String> getKey() {
        // Returns the stored list itself, so adding to it changes this object's KEY values.
        return this.key;
    }

    @X3ParamCollection(
        id = "DATA",
        paramNum = 2,
        size = 20,
        dim = "getKey",
        type = "STRU",
        javaType = "String"
    )
    public List<String> getDate() {
        // getDate and setDate read and write the data field, which the annotation exposes as DATA.
        return this.data;
    }

    @X3ParamCollection(
        id = "MESLEV",
        paramNum = 3,
        size = 10,
        dim = "getKey",
        type = "INT",
        javaType = "String"
    )
    public List<String> getMesLev() {
        return this.mesLev;
    }

    @X3ParamCollection(
        id = "MESID",
        paramNum = 4,
        size = 20,
        dim = "getKey",
        type = "STRU",
        javaType = "String"
    )
    public List<String> getMesId() {
        return this.mesId;
    }

    @X3Param(
        id = "MES",
        paramNum = 5,
        size = 20,
        type = "STRU"
    )
    public String getMes() {
        return this.mes;
    }

    @X3Param(
        id = "TMSTP",
        paramNum = 6,
        size = 20,
        type = "STRU"
    )
    public String getTimeStamp() {
        return this.timeStamp;
    }

    @X3Param(
        id = "AJCHVER",
        paramNum = 7,
        size = 20,
        type = "INT"
    )
    public int getAjChVer() {
        return this.ajChVer;
    }

    @X3Param(
        id = "DEVMODE",
        paramNum = 8,
        size = 0,
        type = "INT"
    )
    public int getDevMode() {
        return this.devMode;
    }

    @X3Param(
        id = "XSD",
        paramNum = 9,
        size = 12,
        type = "CLOB"
    )
    public String getXsdFlow() {
        return this.xsdFlow;
    }

    /**
     * The setters for CODE, MES, AJCHVER, TMSTP, XSD and DEVMODE repeat their getter's id and
     * paramNum, while the four list setters carry no annotation.
     */
    @X3Param(
        id = "CODE",
        paramNum = 0,
        size = 20,
        type = "STRU"
    )
    public void setCode(String pCode) {
        this.code = pCode;
    }

    @X3Param(
        id = "MES",
        paramNum = 5,
        size = 20,
        type = "STRU"
    )
    public void setMes(String pMes) {
        this.mes = pMes;
    }

    @X3Param(
        id = "AJCHVER",
        paramNum = 7,
        size = 20,
        type = "INT"
    )
    public void setAjChVer(int pAjCchVer) {
        this.ajChVer = pAjCchVer;
    }

    public void setDate(List<String> pDate) {
        this.data = pDate;
    }

    public void setKey(List<String> pKey) {
        this.key = pKey;
    }

    public void setMesLev(List<String> pMesLev) {
        this.mesLev = pMesLev;
    }

    public void setMesId(List<String> pMesId) {
        this.mesId = pMesId;
    }

    @X3Param(
        id = "TMSTP",
        paramNum = 6,
        size = 20,
        type = "STRU"
    )
    public void setTimeStamp(String pTimeStamp) {
        this.timeStamp = pTimeStamp;
    }

    @X3Param(
        id = "XSD",
        paramNum = 9,
        size = 12,
        type = "CLOB"
    )
    public void setXsdFlow(String xsdFlow) {
        this.xsdFlow = xsdFlow;
    }
    @X3Param(
        id = "DEVMODE",
        paramNum = 8,
        size = 1,
        type = "INT"
    )
    public void setDevMode(int pDevModeLgt) {
        this.devMode = pDevModeLgt;
    }

}
