package com.zenvonor.x3.shared.sdata.request.spgm;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps this bean onto the LSTCNT subprogram of SUBAJCEXT, version 2, with parameters numbered 0 to
 * 10.
 */
@X3Spgm(traitement = "SUBAJCEXT", subProg = "LSTCNT", version = 2)
public class CSpmgCntList {

    private String key;
    private String data;
    private int messageLevel;
    private String messId;
    private String message;
    private List<String> contractCode = new ArrayList<String>();
    private List<String> timeStamp = new ArrayList<String>();
    private List<String> httpVersion = new ArrayList<String>();
    private List<String> ajcInt = new ArrayList<String>();
    private List<String> devMod = new ArrayList<String>();
    private int nbCnt;

    /**
     * @return the key
     */
    @X3Param(id = "KEY", paramNum = 0, size = 40, type = "STRU")
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    @X3Param(id = "KEY", paramNum = 0, size = 40, type = "STRU")
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the data
     */
    @X3Param(id = "DATA", paramNum = 1, size = 40, type = "STRU")
    public String getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    @X3Param(id = "data", paramNum = 1, size = 40, type = "STRU")
    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return the messageLevel
     */
    @X3Param(id = "MESLEV", paramNum = 2, size = 1, type = "INT")
    public int getMessageLevel() {
        return messageLevel;
    }

    /**
     * @param messageLevel the messageLevel to set
     */
    @X3Param(id = "MESLEV", paramNum = 2, size = 1, type = "INT")
    public void setMessageLevel(int messageLevel) {
        this.messageLevel = messageLevel;
    }

    /**
     * @return the messId
     */
    @X3Param(id = "MESID", paramNum = 3, size = 1, type = "STRU")
    public String getMessId() {
        return messId;
    }

    /**
     * @param messId the messId to set
     */
    @X3Param(id = "MESID", paramNum = 3, size = 1, type = "STRU")
    public void setMessId(String messId) {
        this.messId = messId;
    }

    /**
     * @return the message
     */
    @X3Param(id = "MESS", paramNum = 4, size = 40, type = "STRU")
    public String getMessage() {
        return message;
    }

    /**
     * @param aMessage the message to set
     */
    @X3Param(id = "MESS", paramNum = 4, size = 40, type = "STRU")
    public void setMessage(String aMessage) {
        this.message = aMessage;
    }

    /**
     * @return the contractCode
     */
    @X3ParamCollection(id = "CODE", paramNum = 5, size = 20, type = "STRU", javaType = "String", dim = "10")
    public List<String> getContractCode() {
        return contractCode;
    }

    /**
     * @param contractCode the contractCode to set
     */
    public void setContractCode(List<String> contractCode) {
        this.contractCode = contractCode;
    }

    /**
     * @return the timeStamp
     */
    @X3ParamCollection(id = "TIMSTP", paramNum = 6, size = 20, type = "STRU", javaType = "String", dim = "getContractCode")
    public List<String> getTimeStamp() {
        return timeStamp;
    }

    /**
     * @param timeStamp the timeStamp to set
     */
    public void setTimeStamp(List<String> timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @return the httpVersion
     */
    @X3ParamCollection(id = "HTTPVERS", paramNum = 7, size = 20, type = "INT", javaType = "String", dim = "getContractCode")
    public List<String> getHttpVersion() {
        return httpVersion;
    }

    /**
     * @param httpVersion the httpVersion to set
     */
    public void setHttpVersion(List<String> httpVersion) {
        this.httpVersion = httpVersion;
    }

    /**
     * @return the ajcInt
     */
    @X3ParamCollection(id = "AJCINT", paramNum = 9, size = 20, type = "STRU", javaType = "String", dim = "getContractCode")
    public List<String> getAjcInt() {
        return ajcInt;
    }

    /**
     * @param ajcInt the ajcInt to set
     */
    public void setAjcInt(List<String> ajcInt) {
        this.ajcInt = ajcInt;
    }

    /**
     * @return the devMod
     */
    @X3ParamCollection(id = "DEVMOD", paramNum = 8, size = 20, type = "INT", javaType = "String", dim = "getContractCode")
    public List<String> getDevMod() {
        return devMod;
    }

    /**
     * @param devMod the devMod to set
     */
    public void setDevMod(List<String> devMod) {
        this.devMod = devMod;
    }

    /**
     * @return the nbCnt
     */
    @X3Param(id = "NBCNT", paramNum = 10, size = 1, type = "INT")
    public int getNbCnt() {
        return nbCnt;
    }

    /**
     * @param nbCnt the nbCnt to set
     */
    @X3Param(id = "NBCNT", paramNum = 10, size = 1, type = "INT")
    public void setNbCnt(int nbCnt) {
        this.nbCnt = nbCnt;
    }

}
