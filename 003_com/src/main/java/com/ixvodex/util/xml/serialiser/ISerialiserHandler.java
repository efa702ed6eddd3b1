package com.ixvodex.util.xml.serialiser;

// on pourrra alors mettre en collection les hierarchs de handler ?
public interface ISerialiserHandler {

}
