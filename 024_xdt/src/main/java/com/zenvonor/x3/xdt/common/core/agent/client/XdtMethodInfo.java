package com.zenvonor.x3.xdt.common.core.agent.client;

import java.util.ArrayList;
import java.util.List;

public class XdtMethodInfo extends XdtObjectInfo {

	public static String FUNPROG = "Funprog"; //$NON-NLS-1$

	public static String SPECIAL_LINE = "### DO NOT EDIT AFTER THIS LINE ! ###"; //$NON-NLS-1$

	private String type;
	private int returnTypeNumber;
	private String returnType;
	private String activityCode;
	private int moduleNumber;
	private String module;
	private int kindNumber;
	private String kind;
	private String text;
	private String deprecated;
	private String scope;
	private String see;
	private String since;
	private String returnText;
	private List<XdtMethodParamInfo> param;

	public XdtMethodInfo() {
		setCode(""); //$NON-NLS-1$
		setName(""); //$NON-NLS-1$
		returnType = ""; //$NON-NLS-1$
		returnTypeNumber = -1;
		module = ""; //$NON-NLS-1$
		moduleNumber = 1;
		kind = ""; //$NON-NLS-1$
		kindNumber = 1;
		activityCode = ""; //$NON-NLS-1$
		text = null;
		deprecated = null;
		scope = null;
		see = null;
		since = null;
		returnText = null;

		param = new ArrayList<XdtMethodParamInfo>();
	}

	public XdtMethodParamInfo getParam(String code) {
		if (param != null && code != null && !code.isEmpty()) {
			for (XdtMethodParamInfo element : param) {
				if (element != null && code.equals(element.getCode())) {
					return element;
				}
			}
		}
		return null;
	}

	public void addParam(XdtMethodParamInfo info, boolean unique) {
		if (!unique) {
			addParam(info);
		} else {
			if (!param.contains(info)) {
				addParam(info);
			}
		}
	}

	public void addParam(XdtMethodParamInfo info) {
		if (info == null) {
			return;
		}
		if (param == null) {
			param = new ArrayList<XdtMethodParamInfo>();
		}
		if (!param.contains(info)) {
			param.add(info);
		}
	}

	public void addParam(String code, String name) {
		this.addParam(code, name, 1, "", 1, 1, ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void addParam(String code, String name, int typeNumber, String type, int dim, int kindNumber, String kind) {
		XdtMethodParamInfo info = new XdtMethodParamInfo(code, name, typeNumber, type, dim, kindNumber, kind);
		addParam(info);
	}

	public List<XdtMethodParamInfo> getParam() {
		return param;
	}

	public XdtMethodParamInfo getParam(int idx) {
		return param != null && param.size() > idx ? param.get(idx) : null;
	}

	public boolean isFunction() {
		return FUNPROG.equals(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setReturnTypeNumber(int number) {
		this.returnTypeNumber = number;
	}

	public int getReturnTypeNumber() {
		return returnTypeNumber;
	}

	public void setReturnType(String type) {
		this.returnType = type;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setActivityCode(String code) {
		this.activityCode = code;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public void setModuleNumber(int number) {
		this.moduleNumber = number;
	}

	public int getModuleNumber() {
		return moduleNumber;
	}

	public void setModule(String code) {
		this.module = code;
	}

	public String getModule() {
		return module;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setKindNumber(int number) {
		this.kindNumber = number;
	}

	public int getKindNumber() {
		return kindNumber;
	}

	public void setKind(String code) {
		this.kind = code;
	}

	public String getKind() {
		return kind;
	}

	public void setDeprecated(String str) {
		this.deprecated = str;
	}

	public String getDeprecated() {
		return deprecated;
	}

	public void setScope(String str) {
		this.scope = str;
	}

	public String getScope() {
		return scope;
	}

	public String getSee() {
		return see;
	}

	public void setSee(String see) {
		this.see = see;
	}

	public String getSince() {
		return since;
	}

	public void setSince(String since) {
		this.since = since;
	}

	public String getReturnText() {
		return returnText;
	}

	public void setReturnText(String returnText) {
		this.returnText = returnText;
	}

	public int getParamNumber() {
		return param == null ? 0 : param.size();
	}

	private String getFormattedInfo(boolean proposalType) {
		StringBuffer sb = new StringBuffer();
		if (returnType != null && !returnType.equals("") && proposalType) { //$NON-NLS-1$
			sb.append(returnType);
			sb.append(" "); //$NON-NLS-1$
		}
		sb.append(getCode());
		if (param != null) {
			int size = getParamNumber();

			sb.append("("); //$NON-NLS-1$
			for (int i = 0; i < size; i++) {
				XdtMethodParamInfo info = param.get(i);
				if (info != null) {
					if (i != 0) {
						sb.append(", "); //$NON-NLS-1$
					}
					if (proposalType) {
						sb.append(info.getType());
						sb.append(" "); //$NON-NLS-1$
					}
					sb.append(info.getName().toUpperCase());
				}
			}
			sb.append(")"); //$NON-NLS-1$
		}
		return sb.toString();
	}

	public String getProposalInfo() {
		return getFormattedInfo(true);
	}

	public String getReplacementString() {
		return getFormattedInfo(false);
	}

	public String getProposalText() {
		return getProposalInfo();
	}

	public void setValues(String field[]) {
		// code
		int idx = -1;
		idx++;
		setCode(getFieldData(field, idx));
		idx++;
		setName(getFieldData(field, idx));
		idx++;
		setType(getFieldData(field, idx));
		idx++;
		setReturnTypeNumber(Integer.parseInt(getFieldData(field, idx)));
		idx++;
		setReturnType(getFieldData(field, idx));
		idx++;
		setActivityCode(getFieldData(field, idx));
		idx++;
		setModuleNumber(Integer.parseInt(getFieldData(field, idx)));
		idx++;
		setModule(getFieldData(field, idx));
		idx++;
		setKindNumber(Integer.parseInt(getFieldData(field, idx)));
		idx++;
		setKind(getFieldData(field, idx));
		idx++;
		setText(getFieldData(field, idx));
		idx++;
		setDeprecated(getFieldDataOrNull(field, idx));
		idx++;
		setSee(getFieldDataOrNull(field, idx));
		idx++;
		setSince(getFieldDataOrNull(field, idx));
		idx++;
		setReturnText(getFieldDataOrNull(field, idx));
		idx++;

		int paramOcc = (field.length - idx) / 7;
		if (paramOcc > 0) {
			param = new ArrayList<XdtMethodParamInfo>();
			for (int i = idx; i < field.length; i = i + 7) {
				XdtMethodParamInfo info = new XdtMethodParamInfo();
				info.setCode(getFieldData(field, i));
				info.setName(getFieldData(field, i + 1));
				info.setTypeNumber(getFieldDataAsInt(field, i + 2, -1));
				info.setType(getFieldData(field, i + 3));
				info.setDim(getFieldDataAsInt(field, i + 4, 1));
				info.setKindNumber(getFieldDataAsInt(field, i + 5, -1));
				info.setKind(getFieldData(field, i + 6));
				this.addParam(info);
			}
		}
		doSpecialStuff();
	}

	public String getValues() {
		StringBuffer sb = new StringBuffer();

		sb.append(getName());
		sb.append("\b"); //$NON-NLS-1$
		sb.append(activityCode);
		sb.append("\b"); //$NON-NLS-1$
		sb.append(moduleNumber);
		sb.append("\b"); //$NON-NLS-1$
		sb.append(kindNumber);
		sb.append("\b"); //$NON-NLS-1$
		sb.append(isFunction() ? "2" : "1"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("\b"); //$NON-NLS-1$
		sb.append(isFunction() ? returnTypeNumber : ""); //$NON-NLS-1$

		if (param != null) {
			int size = getParamNumber();
			for (int i = 0; i < size; i++) {
				XdtMethodParamInfo info = param.get(i);
				if (info != null) {
					sb.append("\b"); //$NON-NLS-1$
					sb.append(info.getCode().toUpperCase());
					sb.append("\b"); //$NON-NLS-1$
					sb.append(info.getName());
					sb.append("\b"); //$NON-NLS-1$
					sb.append(info.getTypeNumber());
					sb.append("\b"); //$NON-NLS-1$
					sb.append(info.getDim());
					sb.append("\b"); //$NON-NLS-1$
					sb.append(info.getKindNumber());
				}
			}
		}
		return sb.toString();
	}

	public String getTextWithSpecialTags() {
		StringBuffer sb = new StringBuffer();
		sb.append(text);
		StringBuffer tags = new StringBuffer();
		// doclets
		addSpecialTag(tags, "@since", since); //$NON-NLS-1$
		addSpecialTag(tags, "@see", see); //$NON-NLS-1$
		addSpecialTag(tags, "@deprecated", deprecated); //$NON-NLS-1$
		if (isFunction())
			addSpecialTag(tags, "@return", returnText); //$NON-NLS-1$
		// scope : add one doclet to document it
		if (scope != null)
			addSpecialTag(tags, scope, ""); //$NON-NLS-1$
		if (tags.length() > 0) {
			tags.insert(0, SPECIAL_LINE);
			tags.insert(0, "<BR/>"); //$NON-NLS-1$
			sb.append(tags);
		}
		return sb.toString();
	}

	private void addSpecialTag(StringBuffer sb, String tag, String value) {
		if (value != null) {
			sb.append("<BR>"); //$NON-NLS-1$
			sb.append(tag);
			sb.append(" "); //$NON-NLS-1$
			sb.append(value);
		}
	}

	private void doSpecialStuff() {
		if (text == null || text.isEmpty())
			return;
		String txt = text.replace("\r\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
		txt = txt.replace("\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
		txt = txt.replace("<BR/>", " "); //$NON-NLS-1$ //$NON-NLS-2$
		txt = txt.replace("<BR>", " "); //$NON-NLS-1$ //$NON-NLS-2$
		txt = txt.replace("</P>", " "); //$NON-NLS-1$ //$NON-NLS-2$
		txt = txt.replace("<P>", " "); //$NON-NLS-1$ //$NON-NLS-2$

		setDeprecated(findSpecialTag(txt, "@deprecated")); //$NON-NLS-1$
		setSee(findSpecialTag(txt, "@see")); //$NON-NLS-1$
		setSince(findSpecialTag(txt, "@since")); //$NON-NLS-1$
		setReturnText(findSpecialTag(txt, "@return")); //$NON-NLS-1$
		String scope = null;
		if (findSpecialTag(txt, "@private") != null) { //$NON-NLS-1$
			scope = "@private"; //$NON-NLS-1$
		} else if (findSpecialTag(txt, "@protected") != null) { //$NON-NLS-1$
			scope = "@protected"; //$NON-NLS-1$
		} else if (findSpecialTag(txt, "@internal") != null) { //$NON-NLS-1$
			scope = "@internal"; //$NON-NLS-1$
		} else if (findSpecialTag(txt, "@public") != null) { //$NON-NLS-1$
			scope = "@public"; //$NON-NLS-1$
		}
		if (scope != null)
			setScope(scope);
		// cleanup text description
		removeSpecialTags();
	}

	private void removeSpecialTags() {
		if (text == null || text.isEmpty())
			return;
		int wordStart = text.indexOf(SPECIAL_LINE);
		if (wordStart < 0) {
			String textLow = text.toLowerCase();
			textLow = textLow.replace("@since", "@return"); //$NON-NLS-1$ //$NON-NLS-2$
			textLow = textLow.replace("@see", "@return"); //$NON-NLS-1$ //$NON-NLS-2$
			textLow = textLow.replace("@deprecated", "@return"); //$NON-NLS-1$ //$NON-NLS-2$
			textLow = textLow.replace("@public", "@return"); //$NON-NLS-1$ //$NON-NLS-2$
			textLow = textLow.replace("@internal", "@return"); //$NON-NLS-1$ //$NON-NLS-2$
			textLow = textLow.replace("@protected", "@return"); //$NON-NLS-1$ //$NON-NLS-2$
			textLow = textLow.replace("@private", "@return"); //$NON-NLS-1$ //$NON-NLS-2$
			wordStart = textLow.indexOf("@return"); //$NON-NLS-1$
			if (wordStart > -1) {
				int lineEnd = textLow.lastIndexOf("<", wordStart); //$NON-NLS-1$
				if (lineEnd == -1)
					lineEnd = wordStart;
				this.setText(text.substring(0, lineEnd).trim());
			}
		} else {
			setText(text.substring(0, wordStart).trim());
			if (text.endsWith("<BR/>")) //$NON-NLS-1$
				setText(text.substring(0, wordStart - 5));
		}
	}

	private String findSpecialTag(String text, String tag) {
		if (text == null || text.isEmpty() || tag == null || tag.isEmpty())
			return null;
		String textLow = text.toLowerCase();
		int wordStart = textLow.indexOf(tag);
		if (wordStart > -1) {
			wordStart += tag.length();
			int wordEnd = textLow.indexOf("@", wordStart); //$NON-NLS-1$
			if (wordEnd == -1) {
				wordEnd = textLow.length();
			}
			text = text.substring(wordStart, wordEnd).trim();
			text = text.replace("\r\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
			text = text.replace("\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
			text = text.replace("<BR/>", " "); //$NON-NLS-1$ //$NON-NLS-2$
			text = text.replace("</P>", " "); //$NON-NLS-1$ //$NON-NLS-2$
			text = text.replace("<P>", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return text;
		}
		return null;
	}

	public String toPlainString() {
		StringBuffer sb = new StringBuffer();

		sb.append(getCode());
		sb.append("|"); //$NON-NLS-1$
		sb.append(getName());
		sb.append("|"); //$NON-NLS-1$
		sb.append(type);
		sb.append("|"); //$NON-NLS-1$
		sb.append(returnTypeNumber);
		sb.append("|"); //$NON-NLS-1$
		sb.append(activityCode);
		sb.append("|"); //$NON-NLS-1$
		sb.append(moduleNumber);
		sb.append("|"); //$NON-NLS-1$
		sb.append(kindNumber);
		sb.append("|"); //$NON-NLS-1$
		sb.append(text);
		sb.append("|"); //$NON-NLS-1$
		sb.append(deprecated);
		sb.append("|"); //$NON-NLS-1$
		sb.append(scope);
		sb.append("|"); //$NON-NLS-1$
		sb.append(see);
		sb.append("|"); //$NON-NLS-1$
		sb.append(since);
		sb.append("|"); //$NON-NLS-1$
		sb.append(returnText);

		if (param != null) {
			int size = getParamNumber();
			for (int i = 0; i < size; i++) {
				XdtMethodParamInfo info = param.get(i);
				if (info != null) {
					sb.append("|"); //$NON-NLS-1$
					sb.append(info.getName().toUpperCase());
				}
			}
		}
		return sb.toString();
	}
}
