/*
 * An entry that is itself an archive, so its own entries can be read. Its parent archive is the
 * archive that contains it. Its composite path chains the parent's composite path, '/', its
 * sub-path and ARCHPATH_SEP, so each nesting level adds one more separator. Subclasses supply the
 * kind and the way to open the inner archive.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileText;

import java.io.InputStream;

public abstract class CXFileArchNodeA extends CXFileArchNode implements IXArchive {

	public static final EArchNodeKind ARCHNODEKIND = EArchNodeKind.ARCH;

	private static final long serialVersionUID = 8459036073305794153L;
	
	public CXFileArchNodeA(IXArchive aFileArch, String path, String subPath) {
		super(aFileArch, path, subPath);
	}

	@Override
	public IXArchive getParentArch() {
		return super.getFileArch();
	}
	
	@Override
	public String getArchAbsolutePath() {
		// Recurses up the parent chain to the path of the on-disk archive.
		return getParentArch().getArchAbsolutePath();
	}
	
	@Override
	public String getArchCompositePath() {

		StringBuffer wSB = new StringBuffer();
		
		wSB.append(getParentArch().getArchCompositePath());
		wSB.append('/');
		wSB.append(getSubPath());
		wSB.append(CXFileArchNode.ARCHPATH_SEP);

		return wSB.toString();
	}
	
	@Override
	public abstract EArchKind getArchKind();

	@Override
	public String getArchKindName() {
		return getArchKind().name();
	}

	@Override
	public EArchNodeKind getNodeKind() {
		return ARCHNODEKIND;
	}
	
	@Override
	public String getDataEntryInString(String aEntrySubPath, String aDefaultEncoding) throws Exception {
		
		byte[] wData = getDataEntryInBytes(aEntrySubPath);
		return new String(wData, CXFileText.readEncoding(wData, aDefaultEncoding));
	}	
	
	@Override
	public String getDataEntryInString(String aEntrySubPath) throws Exception {
		return getDataEntryInString(aEntrySubPath, null);
	}

	@Override
	public abstract InputStream getInputStreamEntry(String aEntrySubPath) throws Exception;
}
