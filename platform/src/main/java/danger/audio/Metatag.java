/*
 * Stores string tags for one file in a hashtable, while the named tag getters return fixed empty
 * or zero values except the title ones, which return the file's name.
 */
package danger.audio;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class Metatag
{
	Hashtable mTable = new Hashtable();
	File mFile;

	public void add( String key, String value )
	{
		// A null value is stored as an empty string and a null key is skipped, since Hashtable
		// accepts neither.
		if ( value == null ) value = "";
		if ( key != null )
			mTable.put( key, value );
	}
	public String get( String key )
	{
		if ( mTable.containsKey( key) )
			return (String) mTable.get( key );
		// A missing key reads as an empty string, never null.
		return "";
	}

	/**
	 * Both title getters read the file's name, so they need a non-null file.
	 */
	String getTitle() { return mFile.getName(); }
	String getSortTitle() { return mFile.getName();}
	String getTagTitle() { return ""; }
	String getArtist() { return ""; }
	String getSortArtist() { return ""; }
	String getAlbum() { return ""; }
	String getSortAlbum() { return ""; }
	String getYear() { return ""; }
	String getComment() { return ""; }
	int getTrackNumber() { return -1; }
	String getGrouping() { return ""; }
	String getComposer() { return ""; }
	String getTrackCount() { return ""; }
	String getGenre() { return ""; }
	String getTrackNumberCount() { return ""; }
	int getLengthMsec() { return 0; }
	boolean getITunesCompliationBit() { return false; }
	
	public void display()
	{
		System.out.println("{");
		// Hashtable key order is not defined, so the printed order can differ between runs.
		Enumeration e = mTable.keys();
		while ( e.hasMoreElements() ) {
			String k = (String) e.nextElement();
			System.out.println("  "+k+'='+mTable.get(k) );
		}
		System.out.println("}");
	}
	
	public Metatag( File file) { mFile = file; }
}
