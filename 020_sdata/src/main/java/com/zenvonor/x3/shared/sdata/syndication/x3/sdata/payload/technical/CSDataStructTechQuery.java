package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeBasic;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeEnum;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CListOfSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The Class CSDataStructTechQuery.
 */
public class CSDataStructTechQuery extends CSDataTech {

  /** The Constant ERP_KEY. */
  public static String  ERP_KEY     = "$erpkey$";

  /** The count. */
  private int                               count             = 0;

  /** The item perpage. */
  private int                               itemPerpage       = 0;

  /** The lnkflag. */
  private int                               lnkflag           = 0;

  /** The lnkquery index. */
  private String                            lnkqueryIndex;

  /** The order. */
  private String                            order             = "";

  /** The p description element. */
  private CDescrSDataPayload                pDescriptionElement = null;

  /** The root name. */
  private String                            rootName;

  /** The root s data name. */
  private String                            rootSDataName;

  /** The start index. */
  private int                               startIndex        = 0;

  /** The struct order. */
  private List<CSDataStructTechOrderLine>   structOrder;

  /** The struct where. */
  private List<CSDataStructTechWhereLine>   structWhere;

  /** The total result. */
  private int                               totalResult;

  /** The where. */
  private String                            where             = "";

  /**
   * Instantiates a new c s data struct tech query.
   * 
   * @param aEntry the a entry
   */
  public CSDataStructTechQuery(final CSDataEntry aEntry){
    super(null);

    structOrder = new ArrayList<CSDataStructTechOrderLine>();
    structWhere = new ArrayList<CSDataStructTechWhereLine>();

    setEntry(aEntry);
  }

  /**
   * Instantiates a new c s data struct tech query.
   * 
   * @param aEntry the a entry
   * @param aEleme the a eleme
   * @param aElementSDataMain the a element s data main
   * @param aString the a string
   * @throws Exception the exception
   */
  public CSDataStructTechQuery(final CSDataEntry aEntry, final IX3Element aEleme, final String aElementSDataMain, final String aString)
      throws Exception{
    super(null);

    structOrder = new ArrayList<CSDataStructTechOrderLine>();
    structWhere = new ArrayList<CSDataStructTechWhereLine>();

    // Without a description payload, setWhere and setOrder keep only the raw text and build no
    // lines.
    if (aEleme instanceof CDescrSDataPayload){
      pDescriptionElement = (CDescrSDataPayload) aEleme;
    }

    rootSDataName = aElementSDataMain;
    // The main resource name must exist in the schema. Otherwise construction fails with an
    // internal-server-error diagnosis before rootName is set.
    final CXSchemaResourceKind wRsrc = (CXSchemaResourceKind) aEntry.getSchema().getResourceKind(aElementSDataMain);

    if (wRsrc == null){
      final CDiagnosis wDiag = new CDiagnosis();
      wDiag.setMessage("Collection Get Failed : Error while initialize Query (can't find resource type - maybe XSD X3 structure has wrong value)");
      wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString());
      wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());

      wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
      wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());

      throw new CXSDataException(wDiag);
    }

    // The structure code of the root resource becomes the first part of every field id that
    // getChamps builds.
    rootName = ((CXSchemaTypeResource) wRsrc.getType()).getStcResCode();

    setEntry(aEntry);
  }

  /**
   * Adds the x3 element.
   * 
   * @param aElement the a element
   */
  @Override
  public void addX3Element(final IX3Element aElement){
    // Element names match without regard to case. Numeric values that cannot be parsed fall back
    // to 0, and elements that are not plain struct values are ignored.
    if (aElement.getElementName().equalsIgnoreCase("COUNT")){
      if (aElement instanceof CX3StructElem){
        setCount(CXStringUtils.strToInt(((CX3StructElem) aElement).getValue(), 0));
      }
    }else if (aElement.getElementName().equalsIgnoreCase("RESTOT")){
      if (aElement instanceof CX3StructElem){
        setTotalResult(CXStringUtils.strToInt(((CX3StructElem) aElement).getValue(), 0));
      }
    }else if (aElement.getElementName().equalsIgnoreCase("WHR")){
      if (aElement instanceof CX3StructElem){
        where = ((CX3StructElem) aElement).getValue();
      }
    }else if (aElement.getElementName().equalsIgnoreCase("ORD")){
      if (aElement instanceof CX3StructElem){
        order = ((CX3StructElem) aElement).getValue();
      }
    }else if (aElement.getElementName().equalsIgnoreCase("LNKQRY")){
      if (aElement instanceof CX3StructElem){
        setLnkqueryIndex(((CX3StructElem) aElement).getValue());
      }
    }else if (aElement.getElementName().equalsIgnoreCase("STRIND")){
      if (aElement instanceof CX3StructElem){
        setStartIndex(CXStringUtils.strToInt(((CX3StructElem) aElement).getValue(), 0));
      }
    }else if (aElement.getElementName().equalsIgnoreCase("RESCNTPAG")){
      if (aElement instanceof CX3StructElem){
        setItemPerpage(CXStringUtils.strToInt(((CX3StructElem) aElement).getValue(), 0));
      }
    }
  }

  /**
   * Gets the champs.
   * 
   * @param item the item
   * @param wWhereLine the w where line
   * @return the champs
   * @throws CXSDataException the sage x3 s data exception
   */
  private String getChamps(final String item, final CSDataStructTechQuerySub wWhereLine) throws CXSDataException{
    final CListOfSDataPayload wListOfStruct = (CListOfSDataPayload) pDescriptionElement.getAllStructure();

    String aFinalField = null;
    CSchemaProperty wLastProp = null;

    // The ERP key token is passed through as is, with no schema lookup and no root prefix. The
    // last property then stays null.
    if (item.equals(ERP_KEY)){
      aFinalField = item;
    }else{
      String aFieldId = null;

      aFieldId = rootName;

      // A dotted path such as "a.b" walks the schema one segment at a time. The result is rootName
      // plus each segment's element id, for example ROOT.A_ID.B_ID.
      final String[] itemList = item.split("\\.");
      CSchemaType wTypeCurrent = null;

      if ((itemList != null) && (itemList.length != 0)){
        int k = 0;

        IX3Element last = null;
        boolean stop = false;
        CSchemaResourceKind wLastRsrcK = getEntry().getSchema().getResourceKind(rootSDataName);

        for (int i = 0; (i < itemList.length) && !stop; i++){
          final String SsItem = itemList[i];

          // An empty segment, as in "a..b" or a trailing dot, is rejected as bad syntax.
          if ((SsItem == null) || (SsItem.length() == 0)){
            final CDiagnosis wDiag = new CDiagnosis();
            wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
            wDiag.setMessage("Collection Get Failed : where parameter is invalid");
            wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
            wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());

            throw new CXSDataException(wDiag);
          }

          CSchemaProperty wProp = null;

          // When the previous segment was a collection, this segment is not looked up as a
          // property. The current type becomes the collection's resource, and wProp stays null for
          // this step.
          if ((wTypeCurrent != null) && (wTypeCurrent instanceof CSchemaTypeCollection)){
            final CSchemaTypeResource wType = (CSchemaTypeResource) wLastRsrcK.getType();
            wTypeCurrent = wType;
          }else{
            final CSchemaTypeResource wType = (CSchemaTypeResource) wLastRsrcK.getType();
            wProp = wType.getProperty(SsItem);
            wLastProp = wProp;

            if (wProp == null){
              final CDiagnosis wDiag = new CDiagnosis();
              wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
              wDiag.setMessage("Collection Get Failed : invalid filter on : " + SsItem);
              wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
              wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());

              throw new CXSDataException(wDiag);
            }

            wTypeCurrent = wProp.getType();
          }

          // The first segment is looked up under the root resource name, and each later segment
          // under the element found for the previous one.
          if (k == 0){
            last = wListOfStruct.getStructureDescriptionFromSDataName(SsItem, rootSDataName);
          }else{
            last = wListOfStruct.getStructureDescriptionFromSDataName(SsItem, last);
          }

          if (last != null){
            // Reaching one of these structure elements ends the walk, and any later path segments
            // are ignored. The id of this element is still appended first.
            if ((last.getElementName().equalsIgnoreCase("ASDRESV1") || last.getElementName().equalsIgnoreCase("ASDCOLAV1")) && (wLastRsrcK != null)){
              stop = true;
            }

            final String aName = last.getElementNameId();

            if (aName == null){
              throwSDataExceptionUnsupported("Collection Get Failed : query filter not supported ");
            }

            aFieldId = aFieldId + "." + aName;

            if (wTypeCurrent instanceof CSchemaTypeResource){
              wLastRsrcK = ((CSchemaTypeResource) wTypeCurrent).getResourceKind();
            }else if (wTypeCurrent instanceof CSchemaTypeCollection){
              // The collection's type name carries a "sc:" prefix. The prefix is removed so the
              // name matches a resource kind in the schema.
              final String wRsrcName = ((CSchemaTypeCollection) wTypeCurrent).getName().replace("sc:", "");
              wLastRsrcK = getEntry().getSchema().getResourceKind(wRsrcName);
            }
          }else{
            throwSDataExceptionUnsupported("Collection Get Failed : query filter not supported (maybe a parameter is not right)");
          }

          k++;
        }
      }

      aFinalField = aFieldId;
    }

    // A null line is allowed, and then only the id is returned. On the where path the caller sets
    // the same id again.
    if (wWhereLine != null){
      wWhereLine.setIdentifiantChamp(aFinalField);
      wWhereLine.setProperty(wLastProp);
    }

    return aFinalField;
  }

  /**
   * Gets the condition operator.
   * 
   * @param aValue the a value
   * @param aWhereLine the a where line
   * @return the condition operator
   */
  private String getConditionOperator(final String aValue, final CSDataStructTechWhereLine aWhereLine){
    aWhereLine.setRelation(aValue.toUpperCase());

    return aValue;
  }

  /**
   * Gets the count.
   * 
   * @return the count
   */
  public int getCount(){
    return count;
  }

  /**
   * Gets the description element.
   * 
   * @return the description element
   */
  public CDescrSDataPayload getDescriptionElement(){
    return pDescriptionElement;
  }

  /**
   * Gets the field value.
   * 
   * @param aValue the a value
   * @param aWhereLine the a where line
   * @return the field value
   * @throws CXSDataException the sage x3 s data exception
   */
  private String getFieldValue(String aValue, final CSDataStructTechWhereLine aWhereLine) throws CXSDataException{
    final String aOpe = aWhereLine.getOperateur();
    final CSchemaProperty prop = aWhereLine.getProperty();

    // For "like", SQL-style "%" wildcards become "*". All single quotes are then removed, so 'x'
    // becomes x.
    if (aOpe.equalsIgnoreCase("like")){
      aValue = aValue.replaceAll("%", "*");
    }

    if ((aValue != null) && aValue.contains("'")){
      aValue = aValue.replaceAll("'", "");
    }

    CSchemaType wType = null;

    if (prop != null){
      wType = prop.getType();

      // Enum values are mapped to their stored member value. A value with no match is a bad
      // request, not a silent pass-through.
      if ((wType != null) && (wType instanceof CXSchemaTypeEnum)){
        final String newValue = ((CXSchemaTypeEnum) wType).getSerpFromMember(aValue);

        if (newValue == null){
          final CDiagnosis wDiag = new CDiagnosis();
          wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
          wDiag.setMessage("can't retrieve value " + aValue + " for property " + prop.getName());
          wDiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());
          wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
          wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());

          throw new CXSDataException(wDiag);
        }

        aValue = newValue;
      }else if ((wType instanceof CSchemaTypeBasic) && (wType.getDefinitionName().contains("boolean"))){
        if (aValue.equalsIgnoreCase("true")){
          aValue = "1";
        }else{
          aValue = "0";
        }
      }

    }

    aWhereLine.setValue(aValue);

    return aValue;
  }

  /**
   * Gets the item perpage.
   * 
   * @return the item perpage
   */
  public int getItemPerpage(){
    return itemPerpage;
  }

  /**
   * Gets the lnkflag.
   * 
   * @return the lnkflag
   */
  public int getLnkflag(){
    return lnkflag;
  }

  /**
   * Gets the lnkquery index.
   * 
   * @return the lnkquery index
   */
  public String getLnkqueryIndex(){
    return lnkqueryIndex;
  }

  /**
   * Gets the operateur.
   * 
   * @param aVAlue the a v value
   * @param aWhereLine the a where line
   * @return the operateur
   */
  private String getOperateur(final String aVAlue, final CSDataStructTechWhereLine aWhereLine){
    aWhereLine.setOperateur(aVAlue);
    return aVAlue;
  }

  /**
   * Gets the order.
   * 
   * @return the order
   */
  public String getOrder(){
    return order;
  }

  /**
   * Gets the parenthese left.
   * 
   * @param aWhereLine the a where line
   * @return the parenthese left
   */
  private String getParentheseLeft(final CSDataStructTechWhereLine aWhereLine){
    // The returned text is not used by callers. Only the flag set on the line matters.
    aWhereLine.setParentheseLeft("(");
    return ")";
  }

  /**
   * Gets the parenthese right.
   * 
   * @param aWhereLine the a where line
   * @return the parenthese right
   */
  private String getParentheseRight(final CSDataStructTechWhereLine aWhereLine){
    aWhereLine.setParentheseRight(")");
    return ")";
  }

  /**
   * Gets the start index.
   * 
   * @return the start index
   */
  public int getStartIndex(){
    return startIndex;
  }

  /**
   * Gets the struct order.
   * 
   * @return the struct order
   */
  public List<CSDataStructTechOrderLine> getStructOrder(){
    return structOrder;
  }

  /**
   * Gets the struct where.
   * 
   * @return the struct where
   */
  public List<CSDataStructTechWhereLine> getStructWhere(){

    // The list is created on demand because setStructWhere may have set it to null.
    if (structWhere == null){
      structWhere = new ArrayList<CSDataStructTechWhereLine>();
    }

    return structWhere;
  }

  /**
   * Gets the total result.
   * 
   * @return the total result
   */
  public int getTotalResult(){
    return totalResult;
  }

  /**
   * Gets the where.
   * 
   * @return the where
   */
  public String getWhere(){
    return where;
  }

  /**
   * Sets the count.
   * 
   * @param count the count to set
   */
  public void setCount(final int count){
    this.count = count;
  }

  /**
   * Sets the description element.
   * 
   * @param pDescriptionElement the pDescriptionElement to set
   */
  public void setDescriptionElement(final CDescrSDataPayload pDescriptionElement){
    this.pDescriptionElement = pDescriptionElement;
  }

  /**
   * Sets the item perpage.
   * 
   * @param itemPerpage the new item perpage
   */
  public void setItemPerpage(final int itemPerpage){
    this.itemPerpage = itemPerpage;
  }

  /**
   * Sets the lnkflag.
   * 
   * @param lnkflag the lnkflag to set
   */
  public void setLnkflag(final int lnkflag){
    this.lnkflag = lnkflag;
  }

  /**
   * Sets the lnkquery index.
   * 
   * @param lnkqueryIndex the lnkqueryIndex to set
   */
  public void setLnkqueryIndex(final String lnkqueryIndex){
    this.lnkqueryIndex = lnkqueryIndex;
  }

  /**
   * Sets the order.
   * 
   * @param order the order to set
   * @throws CXSDataException the sage x3 s data exception
   */
  public void setOrder(final String order) throws CXSDataException{
    this.order = order;

    if ((pDescriptionElement == null) || (this.order == null) || (this.order.length() == 0)){
      return;
    }

    // Order items are split on commas, with one order line for each item. A DESC/ASC suffix sets
    // the direction, and the text left after spaces are removed is resolved as a field path.
    final String[] wListOfStr = order.split(",");
    final CListOfSDataPayload wListOfStruct = (CListOfSDataPayload) pDescriptionElement.getAllStructure();

    if ((wListOfStruct == null) || (wListOfStr.length == 0)){
      return;
    }

    CSDataStructTechOrderLine wOrderLine = null;

    for (String item : wListOfStr){

      if (wOrderLine == null){
        wOrderLine = new CSDataStructTechOrderLine(getEntry(), getEntry().getRequest(), this, getAllStructure());
      }

      if (item.endsWith("DESC") || item.endsWith("desc")){
        wOrderLine.setDescOrAsc("DESC");
        // Upper-case "DESC" is removed wherever it appears, but lower-case only as " desc" with
        // its space. By contrast, "asc" is removed anywhere without a space, which also hits field
        // names that contain those letters.
        item = item.replaceAll("DESC", "");
        item = item.replaceAll(" desc", "");
      }else if (item.endsWith("ASC") || item.endsWith("asc")){
        wOrderLine.setDescOrAsc("ASC");
        item = item.replaceAll("ASC", "");
        item = item.replaceAll("asc", "");
      }

      // Right after creation the line has no sort id, so each comma item makes exactly one order
      // line.
      if ((wOrderLine != null) && !wOrderLine.hasSortId()){
        item = item.replace(" ", "");
        final String idField = getChamps(item, wOrderLine);

        if (idField != null){
          wOrderLine.setSortId(idField);
        }

        structOrder.add(wOrderLine);
        addX3Element(wOrderLine);
        wOrderLine = null;
      }
    }
  }

  /**
   * Sets the start index.
   * 
   * @param startIndex the startIndex to set
   */
  public void setStartIndex(final int startIndex){
    this.startIndex = startIndex;
  }

  /**
   * Sets the struct order.
   * 
   * @param structOrder the new struct order
   */
  public void setStructOrder(final List<CSDataStructTechOrderLine> structOrder){
    this.structOrder = structOrder;
  }

  /**
   * Sets the struct where.
   * 
   * @param structWhere the structWhere to set
   */
  public void setStructWhere(final List<CSDataStructTechWhereLine> structWhere){
    this.structWhere = structWhere;
  }

  /**
   * Sets the total result.
   * 
   * @param totalResult the totalResult to set
   */
  public void setTotalResult(final int totalResult){
    this.totalResult = totalResult;
  }

  /**
   * Sets the where.
   * 
   * @param where the where to set
   * @throws CXSDataException the sage x3 s data exception
   */
  public void setWhere(final String where) throws CXSDataException{
    boolean addedWhere = false;
    this.where = where;
    // With no description element, or an empty clause, only the raw text is kept. No where lines
    // are built and no error is raised.
    if ((pDescriptionElement == null) || (where == null) || (where.length() == 0)){
      return;
    }
    final List<String> wListOfStr = splitWhere(where);
    final CListOfSDataPayload wListOfStruct = (CListOfSDataPayload) pDescriptionElement.getAllStructure();

    if ((wListOfStruct != null) && (wListOfStr.size() != 0)){
      int i = 0;

      CSDataStructTechWhereLine wWhereLine = null;

      // A where line fills in this order: optional "and"/"or" and "(", then the field, then the
      // operator, then the value. Each token fills the first slot still empty. For "name eq 'x'
      // and age gt 3" this gives two lines.
      for (final String item : wListOfStr){

        if (wWhereLine == null){
          wWhereLine = new CSDataStructTechWhereLine(getEntry(), getEntry().getRequest(), this, getAllStructure());
        }

        if (item.equalsIgnoreCase("and") || item.equalsIgnoreCase("or")){
          getConditionOperator(item, wWhereLine);
        }else if (item.equals("(")){
          getParentheseLeft(wWhereLine);
        }else if ((wWhereLine != null) && !wWhereLine.hasIdentifiantChamp()){
          final String idField = getChamps(item, wWhereLine);

          if (idField != null){
            wWhereLine.setIdentifiantChamp(idField);
          }
        }else if ((wWhereLine != null) && wWhereLine.hasIdentifiantChamp() && !wWhereLine.hasOperateur()){
          getOperateur(item, wWhereLine);
        }else if ((wWhereLine != null) && wWhereLine.hasIdentifiantChamp() && wWhereLine.hasOperateur() && !wWhereLine.hasValue()){
          getFieldValue(item, wWhereLine);

          // a line followed by ")" is completed when the parenthesis is read
          if (((i + 1) >= wListOfStr.size()) || (((i + 1) < wListOfStr.size()) && !wListOfStr.get(i + 1).equalsIgnoreCase(")"))){
            getStructWhere().add(wWhereLine);
            addedWhere = true;
            addX3Element(wWhereLine);
            wWhereLine = null;
          }
        }else if (item.equals(")")){
          getParentheseRight(wWhereLine);
          addedWhere = true;
          getStructWhere().add(wWhereLine);
          addX3Element(wWhereLine);
          wWhereLine = null;
        }else{
          final CDiagnosis wDiag = new CDiagnosis();
          wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
          wDiag.setMessage("where not valid");
          wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
          wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
          wDiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());

          throw new CXSDataException(wDiag);
        }

        i++;
      }
    }

    for (final CSDataStructTechWhereLine item : structWhere){

      if ((item != null) && (item instanceof CSDataStructTechWhereLine) && item.isvalidWhere()){
      }
    }

    // A where clause that is non-empty but stores no line is rejected. This also covers a clause
    // that ends before a value is read, such as "name eq", whose open line is dropped.
    if (!addedWhere){
      final CDiagnosis wDiag = new CDiagnosis();
      wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
      wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
      wDiag.setMessage("parameter where ");
      wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
      wDiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());

      throw new CXSDataException(wDiag);
    }

  }

  /**
   * Split where.
   * 
   * @param aWhere the a where
   * @return the list
   */
  private List<String> splitWhere(final String aWhere){
    final List<String> wWhereLine = new ArrayList<String>();
    String current = aWhere;
    // Tokens are split on single spaces, and runs of spaces collapse, so "a  eq  'x'" gives [a,
    // eq, 'x']. A token that starts with a quote runs to the next quote, so "'New York' and" keeps
    // 'New York' as one token. The next loop pass then removes the leading space.
    while (current.indexOf(" ") > -1){

      final int index = current.indexOf(" ");

      if (index == 0){
        current = current.substring(index + 1);
      }else if (current.startsWith("'")){
        // The quote is searched for past the opening one, so indexQuote is counted from the second
        // character. The token therefore ends at indexQuote + 2, which takes in both quotes.
        final int indexQuote = current.substring(1).indexOf("'");

        wWhereLine.add(current.substring(0, indexQuote + 2));

        current = current.substring(indexQuote + 2);
      }else{
        wWhereLine.add(current.substring(0, index));
        current = current.substring(index + 1);
      }
    }

    // The last token has no trailing space, so it is added here. An input with no spaces yields
    // one token, and an input of only spaces yields an empty list.
    if (current.length() != 0){
      wWhereLine.add(current);
    }

    return wWhereLine;
  }

  /**
   * Throw s data exception unsupported.
   * 
   * @param aMessage the a message
   * @throws CXSDataException the sage x3 s data exception
   */
  private void throwSDataExceptionUnsupported(final String aMessage) throws CXSDataException{
    final CDiagnosis wDiag = new CDiagnosis();

    wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString());
    wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
    wDiag.setMessage(aMessage);
    wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());

    throw new CXSDataException(wDiag);
  }

  /**
   * To xml.
   * 
   * @param aDom the a dom
   * @return the element
   * @throws Exception the exception
   * @see com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataTech#toXml(com.ixvodex.util.CXDomUtils)
   */
  @Override
  public Element toXml(final CXDomUtils aDom) throws Exception{

    final Element wElt = super.toXmlFirst(aDom);

    Element wElement = aDom.createElement("WHR");
    wElement.setTextContent(getWhere());

    wElt.appendChild(wElement);

    wElement = aDom.createElement("ASDQRYV1_WHRLIN");

    int i = 1;

    // Child lines are numbered from 1 through the IND attribute, in list order. The where lines
    // are numbered first, then the order lines, each starting again at 1.
    for (final CSDataTech item : structWhere){
      final Element sonId = item.toXmlId(aDom);
      sonId.setAttribute("IND", Integer.toString(i++));
      if (sonId != null){
        wElement.appendChild(sonId);
      }
    }

    wElt.appendChild(wElement);

    wElement = aDom.createElement("ORD");
    wElement.setTextContent(getOrder());

    wElt.appendChild(wElement);

    wElement = aDom.createElement("ASDQRYV1_ORDLIN");

    i = 1;

    for (final CSDataTech item : structOrder){
      final Element sonId = item.toXmlId(aDom);
      sonId.setAttribute("IND", Integer.toString(i++));
      if (sonId != null){
        wElement.appendChild(sonId);
      }
    }

    wElt.appendChild(wElement);

    wElement = aDom.createElement("STRIND");
    wElement.setTextContent(Integer.toString(getStartIndex()));

    wElt.appendChild(wElement);

    // COUNT and RESTOT are written empty. Their values come back through addX3Element when the
    // reply is read.
    wElement = aDom.createElement("COUNT");

    wElt.appendChild(wElement);

    wElement = aDom.createElement("RESTOT");

    wElt.appendChild(wElement);

    wElement = aDom.createElement("RESCNTPAG");
    wElement.setTextContent(Integer.toString(getItemPerpage()));

    wElt.appendChild(wElement);

    wElement = aDom.createElement("LNKFLG");
    wElement.setTextContent(Integer.toString(getLnkflag()));

    wElt.appendChild(wElement);

    wElement = aDom.createElement("LNKQRY");
    wElement.setTextContent(getLnkqueryIndex());

    wElt.appendChild(wElement);

    return wElt;
  }

  /**
   * Tree to xml.
   * 
   * @param profondeur the profondeur
   * @param aObjectElement the a object element
   * @param aDom the a dom
   * @return the element
   * @throws CCommException the c comm exception
   * @see com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataTech#TreeToXml(int,
   *      org.w3c.dom.Element, com.ixvodex.util.CXDomUtils)
   */
  @Override
  public Element TreeToXml(final int profondeur, final Element aObjectElement, final CXDomUtils aDom) throws CCommException{
    final Element wRootElt = super.TreeToXml(profondeur, aObjectElement, aDom);

    Element son = null;

    for (final CSDataTech item : structWhere){
      son = null;

      // Only CCommException is passed on. Any other failure while serializing a child skips that
      // child, and the rest of the tree is still written.
      try{
        son = item.toXml(aDom);
      }catch (final Exception e){
        if (e instanceof CCommException){
          throw (CCommException) e;
        }
      }

      if (son != null){
        wRootElt.appendChild(son);
      }
    }

    for (final CSDataTech item : structOrder){
      son = null;

      try{
        son = item.toXml(aDom);
      }catch (final Exception e){
        if (e instanceof CCommException){
          throw (CCommException) e;
        }
      }

      if (son != null){
        wRootElt.appendChild(son);
      }
    }

    return wRootElt;
  }
}
