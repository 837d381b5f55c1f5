package danger.ui;

import danger.app.ResourceDatabase;
import danger.system.Bitmaps;

import java.lang.ref.WeakReference;

/**
 *	Class used to access the system icons.
 * <p>
 * <b>Icon Families</b><br>
 * The icons in the system icon set are organized into "families."
 * <p>
 * Here are those family IDs:
 * <ul>
 * <li><code>FAMILY_CONTACTS_*</code> - icons for populating and working
 *    with contacts.
 * <li><code>FAMILY_CALENDAR</code> icons for calendar.
 * </ul>
 * <p>
 * The size of an icon within its family is indicated by the sizes:
 * <code>SIZE_LARGE</code>, <code>SIZE_MEDIUM</code>, and <code>SIZE_SMALL</code>.
 * Most families also have the size <code>SIZE_XLARGE</code>.
 */
public class IconGallery implements IconGalleryIDs {
	
	/**
	 * Only static access; no instances.
	 */
	private IconGallery() {
	}
	
	////////////////
	// Family IDs
	////////////////
	
	/**
	 * Icons representing fields and objects used in contacts.
	 */
	public static final int FAMILY_CONTACTS = 0;

	/**
	 * A collection of assorted icons used by calendar 
	 */
	public static final int FAMILY_CALENDAR = 1;

	/**
	 * Icons representing activities.
	 */
	public static final int FAMILY_CONTACTS_ACTIVITIES  = 2;

	/**
	 * Icons for the addressbook; uses the contact icons, cropped.
	 */
	public static final int FAMILY_CONTACTS_ADDRESSBOOK = 3;

	/**
	 * Icons representing animals.
	 */
	public static final int FAMILY_CONTACTS_ANIMALS     = 4;

	/**
	 * Icons representing designs.
	 */
	public static final int FAMILY_CONTACTS_DESIGNS     = 5;

	/**
	 * Icons representing personality icons.
	 */
	public static final int FAMILY_CONTACTS_PERSONALITY = 6;
		
	/**
	 * Icons representing sports.
	 */
	public static final int FAMILY_CONTACTS_SPORTS = 7;
	
	////////////////
	// Sizes
	////////////////
	public static final int SIZE_LARGE = 0;
	public static final int SIZE_MEDIUM = 1;
	public static final int SIZE_SMALL = 2;
	public static final int SIZE_XLARGE = 3;

	
	/**
	 * Indexed [family][size][icon]; rows must follow the family constant order. Each array is
	 * sized by getIconCount at class load. Calendar has no XLarge row, but its count is 0, so
	 * getIcon returns before indexing it. The address book row is sized from FAMILY_CONTACTS
	 * because getResource maps both to the same resources.
	 */
	private static WeakReference[][][] sCache =
	{
		/* Family 0: Case Contacts */	
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CONTACTS,SIZE_LARGE)],
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CONTACTS,SIZE_MEDIUM)],
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CONTACTS,SIZE_SMALL)],
			/* Size 3: XLarge */
			new WeakReference[getIconCount(FAMILY_CONTACTS,SIZE_XLARGE)]
		},
		/* Family 1: Calendar */
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CALENDAR,SIZE_LARGE)],						
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CALENDAR,SIZE_MEDIUM)],						
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CALENDAR,SIZE_SMALL)]
		},
		/* Family 2: Activities */
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES,SIZE_LARGE)],						
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES,SIZE_MEDIUM)],						
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES,SIZE_SMALL)],
			/* Size 3: XLarge */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES,SIZE_XLARGE)]	
		},
		/* Family 3: Addressbook Picker -- will redirect to FAMILY_CONTACTS */
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_LARGE)],						
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_MEDIUM)],						
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_SMALL)],						
			/* Size 3: XLarge */
			new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_XLARGE)],						
		},
		/* Family 4: Animal Picker */
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_LARGE)],						
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_MEDIUM)],						
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_SMALL)],						
			/* Size 3: XLarge */
			new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_XLARGE)],						
		},
		/* Family 5: Designs*/
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_LARGE)],						
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_MEDIUM)],						
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_SMALL)],						
			/* Size 3: XLarge */
			new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_XLARGE)],						
		},
		/* Family 6: Personality Icons*/
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_LARGE)],						
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_MEDIUM)],						
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_SMALL)],						
			/* Size 3: XLarge */
			new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_XLARGE)],						
		},
		/* Family 7: Sports Icons*/
		{
			/* Size 0: Large */
			new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_LARGE)],						
			/* Size 1: Medium */
			new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_MEDIUM)],						
			/* Size 2: Small */
			new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_SMALL)],						
			/* Size 3: XLarge */
			new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_XLARGE)],						
		}
	};

	/**
	 * One lock guards every read and write of sCache.
	 */
	private static final Object sLock = new Object();

	/**
	 * 	Gets the specified image from an icon group, indicating the
	 * 	index.
	 * 	
	 * @param	inFamily	The icon family from which the icon resides. 
	 * @param	inSize     	The size of the icon.
	 * @param	inIcon    	The icon index (sequence index, no index translation made).
	 * @return	The bitmap, which may be shared through the cache, or null
	 *          if the icon does not exist.
	 *          
	 * 	@see danger.ui.IconGalleryIDs
	 */
	public static Bitmap getIcon(int inFamily, int inSize, int inIcon){
		synchronized (sLock) {
			/*
			 * Special case for generic contact icon
			 */
			if (inIcon == -1 && inFamily == 0) {
				return getGenericContactIcon(inSize);
			}
			
			/*
			 * Pre-check if we can short circuit this
			 */
			if (inIcon < 0 || inIcon>=getIconCount(inFamily,inSize))
			{
				return null;
			}
			try
			{
				Object obj = null;
				if (sCache[inFamily][inSize][inIcon]!=null)
				{
					// A cleared reference gives null and the bitmap is loaded again.
					obj = sCache[inFamily][inSize][inIcon].get();
				}
				Bitmap b;
				if (obj==null)
				{
					b = ResourceDatabase.getSysBitmapFromArray
					(
						getResource(inFamily, inSize),
						inIcon
					);
					// A null load is stored too; its get() returns null, so the next call retries.
					sCache[inFamily][inSize][inIcon] =
						new WeakReference(b);
				}
				else
				{
					b = (Bitmap)obj;
				}
				// Cropping runs after the cache lookup on every call, so the cache for this family
				// holds the uncropped bitmap.
				if (b != null && inFamily==FAMILY_CONTACTS_ADDRESSBOOK)
				{
					b = PhotoCropper.crop
					(
						b,
						new Rect(b.getWidth(),b.getHeight()),
						2
					);
				}
				return b;
			}
			catch (java.lang.Exception e)
			{	/*
				 * we failed for some reason
				 */
				System.err.println(new StringBuffer()
					.append("IconGallery: Icon not found: (")
					.append(inFamily).append(',')
					.append(inSize).append(',')
					.append(inIcon).append(')')
					.toString()
				);
				return null;
			}
		}
	}
	
	/**
	 * 	Gets the number of elements contained in a family/size.
	 * 	@param	inFamily	The icon family from which the icon resides. 
	 * 	@param	inSize     	The size of the icon.
	 * 	@return	The number of elements in the family/size.
	 * 	@see danger.ui.IconGalleryIDs
	 */
	public static int getIconCount(int inFamily, int inSize){
		int family = getResource(inFamily, inSize);
		// 0 is getResource's "no mapping". The stack trace is only printed and nothing is thrown.
		if (family==0)
		{	/*
			 * bogus request
			 */
			(new RuntimeException(new StringBuffer()
				.append("bogus request ").append(inFamily)
				.append(':').append(inSize).toString())).printStackTrace();
			return 0;
		}
		else
		{
			return ResourceDatabase.getSysBitmapArrayCount(family);
		}
	}
	
	/**
	 * 	Generic contact icon.
	 * 	
	 * 	@see #getIcon(int, int, int) IconGallery.getIcon()
	 */
	public static Bitmap getGenericContactIcon(int inSize){
		int id;
		// Every size other than medium and small, including unknown values, falls to the default.
		switch (inSize){
			case SIZE_MEDIUM: id = -1216; break;
			case SIZE_SMALL: id = -1215; break;
			default: id = -1217; break;
		}
		return Bitmaps.get(id);
	}
	
	/**
	 * Returns 0 for any family or size without a mapping, including calendar XLarge. The address
	 * book shares the contacts resources.
	 */
	private static final int getResource(int family, int size){
		switch (family){
			case FAMILY_CONTACTS:{
				switch (size){
					case SIZE_LARGE:
						return  -6200;
					case SIZE_MEDIUM:
						return  -6100;
					case SIZE_SMALL:
						return  -6000;
					case SIZE_XLARGE:
						return -6250;
				}
				break;
			}
			
			case FAMILY_CALENDAR:{
				switch (size){
					case SIZE_LARGE:
						return  -6500;
					case SIZE_MEDIUM:
						return  -6400;
					case SIZE_SMALL:
						return  -6300;
				}
				break;
			}
			
			case FAMILY_CONTACTS_ACTIVITIES:{
				switch (size){
					case SIZE_LARGE:
						return  -7600;
					case SIZE_MEDIUM:
						return  -7100;
					case SIZE_SMALL:
						return  -6600;
					case SIZE_XLARGE:
						return -8100;
				}
				break;
			}
			
			case FAMILY_CONTACTS_ADDRESSBOOK:{
				switch (size){
					case SIZE_LARGE:
						return  -6200;
					case SIZE_MEDIUM:
						return  -6100;
					case SIZE_SMALL:
						return  -6000;
					case SIZE_XLARGE:
						return -6250;
				}
				break;
			}
			
			case FAMILY_CONTACTS_ANIMALS:{
				switch (size){
					case SIZE_LARGE:
						return  -7700;
					case SIZE_MEDIUM:
						return  -7200;
					case SIZE_SMALL:
						return  -6700;
					case SIZE_XLARGE:
						return -8200;
				}
				break;
			}
			
			case FAMILY_CONTACTS_DESIGNS:{
				switch (size){
					case SIZE_LARGE:
						return  -7800;
					case SIZE_MEDIUM:
						return  -7300;
					case SIZE_SMALL:
						return  -6800;
					case SIZE_XLARGE:
						return -8300;
				}
				break;
			}
			case FAMILY_CONTACTS_PERSONALITY:{
				switch (size){
					case SIZE_LARGE:
						return  -7900;
					case SIZE_MEDIUM:
						return  -7400;
					case SIZE_SMALL:
						return  -6900;
					case SIZE_XLARGE:
						return -8400;
				}
				break;
			}
			case FAMILY_CONTACTS_SPORTS:{
				switch (size){
					case SIZE_LARGE:
						return  -8000;
					case SIZE_MEDIUM:
						return  -7500;
					case SIZE_SMALL:
						return  -7000;
					case SIZE_XLARGE:
						return -8500;
				}
				break;
			}
		}
		return 0;
	}
};
