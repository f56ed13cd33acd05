package com.calvator.util;

import java.io.File;
import java.io.FileFilter;

class ArchiveFileFilter implements FileFilter
{
	/**
	 * Returns true if the pathname is a ZIP archive.
	 *
	 * @see FileFilter
	 */
	public boolean accept(File dir)
	{
		// The match is on the name suffix only and ignores case, so a directory named like an
		// archive is accepted too.
		return (dir.getName().toUpperCase().endsWith(".ZIP"));
	}
}
