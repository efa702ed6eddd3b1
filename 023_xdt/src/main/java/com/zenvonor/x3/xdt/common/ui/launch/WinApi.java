package com.zenvonor.x3.xdt.common.ui.launch;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the header of a Windows executable (PE format) to tell a Win32 program from other files
 * and a console program from a graphical one.
 */
public final class WinApi {

	/** Subsystem of a graphical program */
	private static final int SUBSYSTEM_WINDOWS_GUI = 2;
	/** Subsystem of a console program */
	private static final int SUBSYSTEM_WINDOWS_CUI = 3;

	private WinApi() {
	}

	/**
	 * Subsystem of a PE file, or -1 if the file is not one
	 * @param path path of the file
	 * @return subsystem code
	 */
	private static int getSubsystem(String path) {
		if (path == null) {
			return -1;
		}
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) { //$NON-NLS-1$
			// DOS header: "MZ", offset of the PE header at 0x3C
			if (file.length() < 0x40 || file.read() != 'M' || file.read() != 'Z') {
				return -1;
			}
			file.seek(0x3C);
			long peOffset = readInt(file);
			// The 2-byte subsystem at peOffset + 92 must end inside the file: 4 signature + 20
			// COFF + 68 + 2 = 94. A zero offset would point back at the DOS header.
			if (peOffset <= 0 || peOffset + 24 + 70 > file.length()) {
				return -1;
			}
			file.seek(peOffset);
			if (file.read() != 'P' || file.read() != 'E' || file.read() != 0 || file.read() != 0) {
				return -1;
			}
			// COFF header is 20 bytes; the subsystem is at offset 68 of the optional header
			file.seek(peOffset + 4 + 20 + 68);
			// Little-endian: low byte first.
			return file.read() | (file.read() << 8);
		} catch (IOException e) {
			// A file that cannot be read counts as not a PE file.
			return -1;
		}
	}

	private static long readInt(RandomAccessFile file) throws IOException {
		int b0 = file.read(), b1 = file.read(), b2 = file.read(), b3 = file.read();
		// Little-endian. Each byte is masked to 0..0xFF so the result is unsigned; e.g. bytes 80
		// 00 00 00 give 0x80.
		return (b0 & 0xFFL) | ((b1 & 0xFFL) << 8) | ((b2 & 0xFFL) << 16) | ((b3 & 0xFFL) << 24);
	}

	/**
	 * @param path path of a file
	 * @return true if the file is a Win32 program (graphical or console)
	 */
	public static boolean isWin32Exe(String path) {
		int subsystem = getSubsystem(path);
		return subsystem == SUBSYSTEM_WINDOWS_GUI || subsystem == SUBSYSTEM_WINDOWS_CUI;
	}

	/**
	 * @param path path of a file
	 * @return true if the file is a Win32 console program
	 */
	public static boolean isWinConsole(String path) {
		return getSubsystem(path) == SUBSYSTEM_WINDOWS_CUI;
	}
}
