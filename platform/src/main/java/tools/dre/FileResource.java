/*
 * Holds a resource's file name and base path, and records the size of the file it resolves to.
 * Names are expanded through the editor's path macros; the first expansion that gives a non-empty
 * file is used, and relative results are appended to the base path.
 */
package tools.dre;

import java.io.File;

/*** FileResource
 ***
 ***********************************************************************/
public class FileResource extends DangerResource
{
	public FileResource( String basePath )
	{
        m_basePath = basePath;
	}

    public void setBasePath( String basePath )
    {
        m_basePath = basePath;
    }

    public boolean setFileName( String fileName )
    {
        // The size is reset and recomputed on every call, even when the name is unchanged and the
        // method returns false. It stays 0 when no expansion resolves to a file.
        m_size = 0;

        String fullPath = convertFileNameToFullPath( fileName );
        if ( fullPath != null )
        {
            File file = new File( fullPath );
            if ( file != null )
                m_size = (int) file.length();
        }
    
		if ( stringsAreEquivalent( (fileName), (m_fileName) ) )
			return false;
        
        m_fileName = fileName;
        return true;
    }
    
    public String convertFileNameToFullPath( String fileName )
    {
        String fullPath;
    
        int count = ResourceEditor.s_editor.getpathMacroExpansionCount( fileName );
        for ( int i = 0; i < count; i++ )
        {
            fullPath = convertFileNameToFullPath( fileName, i );
            // File.length() is 0 for a missing file as well as an empty one, so both are skipped;
            // null means no expansion matched.
            if ( (new File( fullPath ) ).length() > 0 )
                return fullPath;
        }
    
        return null;
    }
    
    public String convertFileNameToFullPath( String fileName, int index )
    {
        String expandedPath =
                    ResourceEditor.s_editor.pathMacroExpand( fileName, index );
		if ( isAbsolutePath( expandedPath ) )
			return expandedPath;
        
        // The two strings are joined directly with no separator, so the base path must already end
        // with one.
        return m_basePath + expandedPath;
    }
    
    public static boolean isAbsolutePath( String path )
    {
        int len = path.length();
        
        if ( len == 0 ) return false;
        if ( path.charAt( 0 ) == '/' )
            return true;
        // Accepts a drive prefix with either slash. Example: "C:\x" and "C:/x" are absolute; "C:"
        // is not, since its length is only 2.
        if ( len > 2 && path.charAt( 1 ) == ':'
             && (path.charAt( 2 ) == '/' || path.charAt( 2 ) == '\\') )
            return true;
        return false;
    }

	public boolean matchesText( String str, boolean matchCase )
	{
		if ( super.matchesText( str, matchCase ) )
			return true;
        // Extends the inherited search to the file name as well.
        if ( matchesText( str, m_fileName, matchCase ) )
            return true;
		return false;
	}
    
    public String getBasePath()     { return m_basePath; }
	
	public String getFileName()     { return m_fileName; }
    
    public int getRDBSize()         { return m_size; }
    
    private String  m_fileName;
    private String  m_basePath;
    private int     m_size;
};
