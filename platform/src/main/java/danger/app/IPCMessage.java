/*
 * Stores an ordered list of typed key/value entries that one program hands to another through IPC.
 * Each addItem overload tags its value with a VALUE_ type code and appends it through add, and
 * each find method looks the key up with findNode and casts the stored value back. Keys are
 * interned on the way in, so lookups compare by reference. Duplicate keys are kept rather than
 * replaced, and lookups return the newest match. unflatten builds a message from a byte form with
 * its own type codes, and the copy methods move plain int and String entries into a Hashtable.
 */
package danger.app;

import danger.contacts.ContactSearchResult;
import danger.util.ArrayUtils;

import java.util.Hashtable;

/** A flexible data structure for exchanging information between IPC clients and servers
*/
public final class IPCMessage {
    /**
     * Type codes stored as a byte per entry in mTypes and returned by findType. They are not in
     * declaration order, and only findType returns VALUE_NOT_FOUND, for an absent key.
     */
    public static final int VALUE_NOT_FOUND      =0;
    public static final int VALUE_INT            =1;
    public static final int VALUE_STRING         =3;
    public static final int VALUE_INT_ARRAY      =2;
    public static final int VALUE_STRING_ARRAY      =4;
    public static final int VALUE_BYTE_ARRAY     =6; 
    public static final int VALUE_MESSAGE        =7;
    public static final int VALUE_MESSAGE_ARRAY  =8;
    
    /** @hide */
    public static final int VALUE_PHOTO_RECORD_PAYLOAD =9;
    
    public static final int VALUE_CONTACT_SEARCH_PAYLOAD =10;
    
    
    /**
     * Two slots per entry: the interned key at 2*i and its value at 2*i+1, for i from 0 to
     * mSize-1; slots past that are spare capacity.
     */
    Object[]    mKeysAndObjects;
    /**
     * Holds one type code per entry, parallel to mKeysAndObjects; add grows both arrays together
     * so their lengths stay in a 1:2 ratio.
     */
    byte[]        mTypes;
    /**
     * Counts the entries in use, always at most mTypes.length.
     */
    int           mSize;
    
    /**
     * The int is boxed as an Integer, which findInt casts back and unboxes.
     */
    public final void addItem( String inString, int inInt){
        add( inString, VALUE_INT, new Integer(inInt) );
    }

    public final void addItem( String inString, int[] inArray){
        add( inString, VALUE_INT_ARRAY, inArray );
    }
    
    public final void addItem( String a, String s ){
        add( a, VALUE_STRING, s );
    }

    public final void addItem( String a, String [] s ){
        add( a, VALUE_STRING_ARRAY, s );
    }
    
    
    public final void addItem( String a, byte [] data ) {
        add( a, VALUE_BYTE_ARRAY, data );
    }
    
    /** @hide */
    public final void addItem( String a, PhotoRecordIPCPayload data ) {
        add( a, VALUE_PHOTO_RECORD_PAYLOAD, data );
    }
    
    public final void addItem( String a, ContactSearchResult[] data ) {
        add( a, VALUE_CONTACT_SEARCH_PAYLOAD, data );
    }
    
    
    /**
     * A message is never stored inside itself; passing this silently adds nothing.
     */
    public final void addItem( String a, IPCMessage m ){
        if( m!=this)
            add( a, VALUE_MESSAGE, m );
    }

    public final void addItem( String a, IPCMessage [] m ){
        add( a, VALUE_MESSAGE_ARRAY, m );
    }
        
     /** Empty out that IPCMessage, and add all of that IPCMessage's former contents into this
     IPCMessage.  This is useful when entries in a "this" struct need to override
     entries in an "that" struct (i.e. defaults)  
      */  
     public final void addContents( IPCMessage that ) {
         // Entries are read from saved local references, so emptying that first still works when
         // that is this. The moved entries are appended after this message's own, and because
         // findNode scans from the newest entry, a key present in both then resolves to the moved
         // value.
         int n         = that.mSize;
         Object[] keys_and_objects =    that.mKeysAndObjects;
         byte[] the_types =    that.mTypes;
         
         that.mSize=0;
         that.mKeysAndObjects=new Object[0];
         that.mTypes=new byte[0];
         for( int i= 0; i<n; i++ ){
             add( (String)   keys_and_objects[ i*2 ], the_types[i], keys_and_objects[i*2+1] );
         }
     }
    
     /** returns one of the VALUE_ constants 
     */
    public final int findType( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return VALUE_NOT_FOUND;
        else
            return mTypes[ i ];
    }

    
    /**
     * Returns 0 both for a missing key and for a value that is not an Integer, so findType is
     * needed to tell a stored 0 apart. A null key throws from findNode, because that call sits
     * outside the try.
     */
    public final int findInt( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return 0;
        try {
            return ((Integer) mKeysAndObjects[ i*2 + 1 ]).intValue();
        } catch(Throwable t ){
            return 0;
        }
    }

    public final int[] findIntArray( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return null;
            
        try {
            return (int[]) mKeysAndObjects[ i*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }

    }

    public final String findString( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return null;
        try {
            return (String) mKeysAndObjects[ i*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }

    }
    
    public final String[] findStringArray( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return null;
        try {
            return (String[]) mKeysAndObjects[ i*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }

    }


    public final byte[] findByteArray( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return null;
        try {
            return (byte[]) mKeysAndObjects[ i*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }
    }
    
    /** @hide */
    public final PhotoRecordIPCPayload findPhotoRecordIPCPayload( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return null;
        try {
            return (PhotoRecordIPCPayload) mKeysAndObjects[ i*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }
    }
    
    /**
     * Unlike the other finders, a missing key is not checked: findNode's -1 gives index -1, whose
     * ArrayIndexOutOfBoundsException is caught and turned into null, as is a null key here.
     */
    public final ContactSearchResult[] findContactSearchResult( String inKey ){
        try {
            return (ContactSearchResult []) mKeysAndObjects[ findNode( inKey )*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }
    }    
    
    public final IPCMessage findMessage( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return null;
        try {
            return (IPCMessage) mKeysAndObjects[ i*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }
    }
    
    public final IPCMessage[] findMessageArray( String inKey ){
        int i = findNode( inKey );
        if( i < 0 )
            return null;
        try {
            return (IPCMessage[]) mKeysAndObjects[ i*2 + 1 ];
        } catch(Throwable t ){
            return null;
        }
    }
        
    /**
     * Returns the entry index, not the slot index, or -1. Scanning from the last entry down means
     * the most recently added duplicate wins.
     */
    final int findNode( String inKey ) {
        int the_size = mSize;
        // Interning lets the == test below match keys that add interned; a null key throws
        // NullPointerException here.
        inKey = inKey.intern();
        for( int i=the_size-1; i>=0; i-- ){
            if (    mKeysAndObjects[ i*2 ] == inKey ){
                return i;
            }
        }
        return -1;
    }
    
    
    /** Rebuilds an IPCMessage from its flattened "IPC1" form.  The type codes of the
    flattened form differ from the VALUE_ constants. */
    public static final IPCMessage unflatten( byte [] d ){
        // Layout after the four magic bytes: repeated records of a type byte, a 3-byte
        // little-endian size covering name and payload, a NUL-terminated name, then the payload,
        // ended by a zero type byte. Wire types 1, 2, 3 and 5 map to VALUE_INT, VALUE_STRING,
        // VALUE_BYTE_ARRAY and VALUE_STRING_ARRAY.
        int i=0;
        IPCMessage ipc = new IPCMessage();
        try {
            if( d[0] =='I' && d[1] == 'P' && d[2] == 'C' && d[3] == '1' ){
                i+=4;
                while( true ){
                    /* a zero type marks the end */
                    byte type = d[i++];
                    if( type == 0  )
                        break;
                    // The size has three bytes, so it ranges from 0 to 16777215 and is never
                    // negative at this point.
                    int size =          d[i++] & 0xFF;
                                            size |=((d[i++]) &0xFF)<<8;
                                            size |=((d[i++]) &0xFF)<<16;
                    
                    int namelen=0;
                    while( d[i++]!=0)
                        namelen++;
                    String name = new String( d, i-namelen-1, namelen );
                    // Leaves the payload length: a size of 6 with the one-letter name "n" gives
                    // 6-2 = 4.
                    size-=namelen+1;
                    switch( type ){
                        case 5: {
                                // The count and each string length are 4-byte little-endian
                                // values; masking each shifted byte stops sign extension from
                                // corrupting the higher bits.
                                int _count =  d[i++] & 0xFF;
                                            _count |= (d[i++] << 8) & 0xFF00;
                                            _count |= (d[i++] << 16) & 0xFF0000;
                                            _count |= (d[i++] << 24) & 0xFF000000;
                                // Each string needs at least its 4 length bytes, so a count larger
                                // than the remaining bytes divided by 4 cannot be valid and
                                // rejects the whole input before allocating.
                                if( _count < 0 || _count > (d.length - i) / 4 )
                                    return null;
                                String[] ar = new String[_count];
                                for( int j=0; j<ar.length; j++ ){
                                    int this_len=d[i++] & 0xFF;
                                            this_len |= (d[i++] << 8) & 0xFF00;
                                            this_len |= (d[i++] << 16) & 0xFF0000;
                                            this_len |= (d[i++] << 24) & 0xFF000000;
                                    String _str = new String( d, i, this_len );
                                    ar[j]=_str;
                                    i+=this_len;
                                }
                                ipc.addItem( name,ar );
    
                            }
                            break;
                        // A negative or overlong size makes the String constructor throw, which
                        // the outer catch turns into null.
                        case 2:
                            String str=new String(d,i,size);
                            ipc.addItem( name,str );
                            i+=size;
                            break;
                        case 3:
                            if( size < 0 || size > d.length - i )
                                return null;
                            byte ba[] = new byte [ size ];
                            System.arraycopy( d, i, ba, 0, size );
                            ipc.addItem( name,ba );
                            i+=size;
                            break;
                        // Reads exactly 4 bytes and ignores size. For example, bytes 2A 00 00 00
                        // give 42, and FF FF FF FF give -1.
                        case 1: {
                                int  _int   = (d[i++] ) & 0xFF;
                                _int |= (d[i++] << 8) & 0xFF00;
                                _int |= (d[i++] << 16) & 0xFF0000;
                                _int |= (d[i++] << 24) & 0xFF000000;
                                ipc.addItem( name,_int );
                            }
                            break;
                        // An unknown or negative type byte rejects the whole message instead of
                        // skipping the record.
                        default: return null;
                    }
                }
            } else 
                return null;
        } catch(Throwable t ){
            // Running past the end of the array, or any other failure while parsing, also yields
            // null, never a partly filled message.
            return null;
        }
        return ipc;
    } 

    /**
     * Appends without checking for an existing key. A null key throws at intern, after any growth
     * has already happened.
     */
    private final void add( String inKey, int type, Object ob ) {
        int n         = mSize,the_size;
        
        // Grows only when full. ArrayUtils suggests a slot count for key/value pairs, which is
        // halved to an entry count.
        if( n >= mTypes.length ){
            the_size = ArrayUtils.idealObjectArrayLength( (n+1)*2 ) / 2;
            // Falls back to exactly one more entry if the suggested size would not fit the new
            // entry.
            if( n >= the_size ) {
                System.err.println( "dana messed up " + n + ' ' + the_size );
                the_size = n+1;
            }
            byte[] types            = new byte[  the_size   ];
            Object[] keys_and_objects   = new Object[  the_size*2 ];
  
            System.arraycopy( mTypes,         0, types,         0, n    );
            System.arraycopy( mKeysAndObjects,     0, keys_and_objects,  0, n*2  );
      
            mKeysAndObjects=keys_and_objects;                
            mTypes = types;                                          
        }
        mTypes[n]           = (byte) type;                                        
        mKeysAndObjects[n*2]        = (Object)inKey.intern();                
        mKeysAndObjects[n*2+1]      = ob;
        mSize++;                                        
                                                            
    }
    /** put all INT values in this IPCMessage into a Hashtable. 
     * Doesn't put int[]s.
     * Does not replace existing values.
     * @hide
    */
    public final void copyIntsToTable( Hashtable h){
       // Existing table entries are never replaced. Iterating from the oldest entry means that,
       // among duplicate keys, the first one added lands in the table, unlike findNode.
       Object test;
       String k;
       for( int i=0; i<mSize; i++){
           if( mTypes[i] == VALUE_INT ) {
	       k=(String) mKeysAndObjects[2*i];
	       test=h.get(k);
	       if(test==null)
		   h.put( k , mKeysAndObjects[2*i+1] );
	   }
       }
    }
    /** put all STRING values in this IPCMessage into a Hashtable.
     * Doesn't put String[]s.
     * Does not replace existing values.
     * @hide
    */
    public final void copyStringsToTable( Hashtable h){
       Object test;
       String k;
       for( int i=0; i<mSize; i++){
           // A String entry added with a null value makes Hashtable.put throw NullPointerException
           // here.
           if( mTypes[i] == VALUE_STRING ) {
	       k=(String) mKeysAndObjects[2*i];
	       test=h.get(k);
	       if(test==null)
		   h.put( k , mKeysAndObjects[2*i+1] );
	   }
       }
    }
 
    /**
     * Starts with empty arrays, so the first add always goes through the growth branch.
     */
    private final void initFields() {
        mKeysAndObjects = new Object[0];
        mTypes          = new byte[0];
        mSize           = 0;
    }

    public IPCMessage() {
        initFields();
    }
}
