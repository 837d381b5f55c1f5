package danger.io;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.Hardware;
import danger.util.Adler32;
import danger.util.Collections;
import danger.util.LocaleUtils;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.Vector;

/**
* The SyncObjectStore allows attached Phoneware to easily create database
* like storage of internal SyncObjects that can be sent to or retrieved
* from external services. The SyncObjectStore automatically generates all
* necessary messages to the network object to ensure that the external
* service contains a unique copy of all modified objects.
*
* <p>The SyncObjectStore class is meant to be subclassed. A
* subclass is created for each different type of storage object that
* can be maintained.</p>
*/
public class SyncObjectStore {

	/**
	* Sync Protocol Version 1
	*/
	public static final int SYNC_PROTOCOL_VERSION_1 = 1;

	/**
	* Sync Protocol Version 2
	*/
	public static final int SYNC_PROTOCOL_VERSION_2 = 2;

	/**
	* Used internally to identify sync store commands to incoming
	* transaction out of a set of transactions.
	*/
	public static final int EVENT_SYNCOBJECT_BASE = -1000;
	public static final int EVENT_SYNCOBJECT_VERSION_PREF = -1000;
	public static final int EVENT_SYNCOBJECT_UPDATE = -1001;
	public static final int EVENT_SYNCOBJECT_UPDATE_ALL = -1002;
	public static final int EVENT_SYNCOBJECT_DELETE = -1003;
	public static final int EVENT_SYNCOBJECT_DELETE_ALL = -1004;
	public static final int EVENT_SYNCOBJECT_NEW_ENTRY_ACK = -1005;
	public static final int EVENT_SYNCOBJECT_ADD = -1006;
	public static final int EVENT_SYNCOBJECT_SET_TRASH = -1007;
	public static final int EVENT_SYNCOBJECT_OBJECT_LIST = -1008;
	public static final int EVENT_SYNCOBJECT_NEW_OBJECTS = -1009;
	public static final int EVENT_SYNCOBJECT_SYNC_COMPLETE = -1010;

	/**
	* Internal SyncObject repository. This is contains the list of locally
	* maintained and synchronized with the remote object. Mostly used
	* internally but by subclasses to get objects for display.
	*/
	protected Vector mObjects;

	/**
	* Object that implements a comparator that only compares UIDs
	*/
	protected UIDComparator mComparator;

	/**
	* Holds an empty tempalte for creating new SyncObjectTransactions.
	* Each type of SyncObjectStore must have it's own corresponding
	* SyncObjectTransaction.  SyncObjectTransaction is in turn used
	* to create new SyncObjects.
	*/
	protected SyncObjectTransaction mTransactionProto;

	/**
	* Used to retrieve notification of Sync Events.
	*/
	protected Listener mListener;

	/**
	* Flag for sending an additional update when a connection is
	* established; not used by this class itself.
	*/
	protected boolean mSendUpdateOnConnection;


	/**
	* Protocol Version currently being supported.
	*/
	protected int mProtocolVersion;

	/**
	* Application name used as prefix for debug output.
	*/
	protected String mDebugAppName;


	/**
	* Returns the # object in the objects vector
	*/
	public SyncObject objectAt(int inIndex) {
		return (SyncObject) mObjects.elementAt(inIndex);
	}

	/**
	* Returns the number of elements in the objects vector.
	*/
	public int objectCount() {
		return mObjects.size();
	}

	/**
	* Starts the SyncObjectStore which sends the application version
	* preference to the service.
	* Objects will not be synchronized until this function is called.
	*
	* @param inAppVersionPref	Application Version preference that the instantiator
	*							of this class would like the sync protocol to
	*							use for sending it's data.
	*/
	public void start(int inAppVersionPref) {
		sendAppVersionPref(inAppVersionPref);
	}

	/**
	* Set the PSERVER protocol version support.
	*/
	public void setProtocolVersion(int inVersion) {

		// Only versions 1 and 2 pass here. The constructor stores its argument without this check.
		switch(inVersion) {
		case SYNC_PROTOCOL_VERSION_1:
		case SYNC_PROTOCOL_VERSION_2:
			mProtocolVersion = inVersion;
			break;
		default:
			throw new IllegalArgumentException("invalid version = " + inVersion);
		}
	}

	/**
	* Add object to mObjects.
	* Assumes the object is unconfirmed.
	*
	* Object should not be added to trash.
	*/
	public void addObject(SyncObject inObject) {
		VectorUtils.insertSorted(mObjects, inObject, mComparator);
	}

	/**
	* Replace current mObjects with supplied objects vector, or merge
	* the supplied objects in if mObjects is not empty.
	* The supplied vector unconfirmed, and should therefore be
	* synchronized on update with the pserver.
	*/
	public void setObjects(Vector objects) {

		// Must be synchronized with receiveEvent.
		synchronized (this) {

			// When empty, the caller's vector itself becomes mObjects and is sorted in place. When
			// merging, objects whose UID is already present are appended again, not replaced.
			if (mObjects.size() == 0) {
				mObjects = objects;
			} else {
				VectorUtils.addAll(mObjects, objects);
			}

			// Required after either branch, since findObjectByID assumes UID order.
			Collections.sort(mObjects, mComparator);
		}
	}

	/**
	* Add object to mObjects and resend to service
	*/
	public void addAndUpdateObject(SyncObject inObject) {
		VectorUtils.insertSorted(mObjects,inObject,mComparator);
		sendUpdateObject(inObject,true);
	}

	/**
	* Remove object from mObjects using UID and send delete
	* event to service.
	*/
	public void removeObject(SyncObject inObject) {
		// The delete is sent to the service even when no local object has this UID.
		int i = findObjectByID(inObject.mUID);
		if (i != -1) {
			mObjects.removeElementAt(i);
		}
		sendDeleteObject(inObject);
	}

	/**
	* Remove all objects in inObjects from mObjects, matched by UID,
	* and send delete event to service.
	*/
	public void removeObjects(Vector inObjects) {
		int count = inObjects.size();

		// Go no further if the vector is empty
		if (count == 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			SyncObject obj = (SyncObject) inObjects.elementAt(i);
			int objIndex = findObjectByID(obj.mUID);
			if (objIndex != -1) {
				mObjects.removeElementAt(objIndex);
			}
		}

		sendDeleteObjects(inObjects);
	}

	/**
	* Assumes that inObject does exist in mObjects.
	* Synchronization will occur on send when the object state is set to unconfirmed.
	*/
	public void updateObject(SyncObject inObject) {
		sendUpdateObject(inObject,true);
	}

	/**
	* Send a SET_TRASH request moving the object to the trash.
	*/
	public void moveToTrash(SyncObject inObject) {
		sendSetTrash(inObject,1);
	}

	/**
	* Send a SET_TRASH request taking the object out of the trash.
	*/
	public void retrieveFromTrash(SyncObject inObject) {
		sendSetTrash(inObject,0);
	}

	/**
	* Binary search for the object with the given UID.
	* Returns its index in mObjects, or -1 if not found.
	*/
	public int findObjectByID(int inUID) {

		Vector vec = mObjects;

		int low = 0;
		int high = vec.size() - 1;

		while (low <= high) {
			// Binary search over UIDs, so mObjects must stay sorted ascending by mUID through
			// mComparator; every insertion here uses insertSorted or a full sort for that reason.
			// Example: UIDs [-3, -1, 5, 9], looking for 5: mid 1 holds -1, so low becomes 2; mid 2
			// holds 5 and returns 2.
			int mid = (low + high) >> 1;
			SyncObject obj = (SyncObject) vec.elementAt(mid);

			if (obj.mUID > inUID) {
				high = mid - 1;
			} else if (obj.mUID < inUID) {
				low = mid + 1;
			} else {
				return mid;
			}
		}
		return -1;
	}


	/**
	* Delete
	*/
	protected void deleteObjectByID(int inUID) {
		int i = findObjectByID(inUID);
		if (i != -1) {
			mObjects.removeElementAt(i);
		}
	}

	public boolean handleNetworkEvent(Object s) {

		if (s instanceof SyncObjectTransaction) {
			ObjectInputStream o = null;
			int version, command;
			SyncObjectTransaction in;

			try {
				in = (SyncObjectTransaction) s;
				if (in.mBytes != null) {
					o = new ObjectInputStream(new ByteArrayInputStream(in.mBytes));
				}
			} catch (Exception e) {
				dp("HandleNetworkEvent caught exception: " + e);
				e.printStackTrace();
				return false;
			}

			version = in.mVersion;

			// Each command is caught separately, so a failing handler is only logged and the event
			// still counts as handled. UPDATE_ALL alone also catches Errors.
			switch (in.mCommand) {
			case SyncObjectStore.EVENT_SYNCOBJECT_VERSION_PREF:
				try {
					handleNetworkVersionPref(o,version);
				} catch (Exception e) {
					dp("VERSION_PREF exception: " + e);
					e.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_UPDATE:
				try {
					handleNetworkUpdateObject(o,version);
				} catch (Exception e) {
					dp("UPDATE exception: " + e);
					e.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_UPDATE_ALL:
				try {
					handleNetworkUpdateAll(o,version);
				} catch (Throwable t) {
					dp("UPDATE_ALL exception: " + t);
					t.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_DELETE:
				try {
					handleNetworkDelete(o,version);
				} catch (Exception e) {
					dp("DELETE exception: " + e);
					e.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_DELETE_ALL:
				try {
					handleNetworkDeleteAll();
				} catch (Exception e) {
					dp("DELETE_ALL exception: " + e);
					e.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_SET_TRASH:
				try {
					handleNetworkSetTrash(o, version);
				} catch (Exception e) {
					dp("MOVE_TO_TRASH exception: " + e);
					e.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_OBJECT_LIST:
				try {
					handleNetworkObjectList(o, version);
				} catch (Exception e) {
					dp("OBJECT_LIST exception: " + e);
					e.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_NEW_OBJECTS:
				try {
					handleNetworkGetNewObjects(o, version);
				} catch (Exception e) {
					dp("NEW_OBJECTS exception: " + e);
					e.printStackTrace();
				}
				break;

			case SyncObjectStore.EVENT_SYNCOBJECT_SYNC_COMPLETE:
				try {
					handleNetworkSyncComplete(o, version);
				} catch (Exception e) {
					dp("SYNC_COMPLETE exception: " + e);
					e.printStackTrace();
				}
				break;


			// Unknown commands are left for other handlers by returning false.
			default:
				// If we got here then we are dealing with an unsupported
				// command. We simply return false.
				return false;
			}

			return true;

		} else if (s instanceof ConnectionStatus) {
			return handleConnectionStatus((ConnectionStatus) s);
		} else if (s instanceof Response) {
			return handleResponse((Response) s);
		}

		return false;
	}

	protected boolean handleConnectionStatus(ConnectionStatus inStatus) {
		return false;
	}

	protected boolean handleResponse(Response inResponse) {
		SyncObjectTransaction in = (SyncObjectTransaction) inResponse.mRequest;
		int oldUID, newUID;

		if (in.mCommand != EVENT_SYNCOBJECT_UPDATE && in.mCommand != EVENT_SYNCOBJECT_SET_TRASH) {
			return false;
		}

		dp("received Response from UPDATE");

		SyncObject obj = in.mObject;
		// Only UPDATE and SET_TRASH requests set mObject (see sendUpdateObject and sendSetTrash).
		// The first response entry is taken as the UID the service assigned.
		UniqueID nid = (UniqueID) inResponse.mResponses[0];

		oldUID = obj.mUID;
		newUID = nid.mUID;
		obj.updateUID(newUID);

		// The UID was changed just above, so findObjectByID cannot be relied on to locate the
		// object. It is removed and reinserted so the list is sorted again under its new UID.
		int i = VectorUtils.eqIndexOf(mObjects,obj);
		if (i != -1) {
			mObjects.removeElementAt(i);
			VectorUtils.insertSorted(mObjects,obj,mComparator);
		}

		sendNewEntryAck(oldUID,newUID);

		return true;
	}

	protected void handleNetworkVersionPref(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		int preferredProtocolVersion = o.readInt();

		dp("preferredProtocolVersion=" + preferredProtocolVersion);

		// The listener sees the service's preferred version before our UPDATE_ALL goes out.
		sendEvent(EVENT_SYNCOBJECT_VERSION_PREF,preferredProtocolVersion);

		// Send our objects to bring the service up to speed.
		sendUpdateAll();
	}

	protected SyncObject readObject(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		SyncObject obj = mTransactionProto.newSyncObject();

		int curUID = o.readInt();

		// A negative UID is a locally assigned, unconfirmed one. The stream then carries the
		// service's replacement UID. The ack is sent even when no local object has the old UID.
		if (curUID < 0) {

			// UID is unconfirmed, we need to add this object with newUID anyway,
			// but we also have to send an ack back.

			int newUID = o.readInt();

			int i = findObjectByID(curUID);
			if (i != -1) {
				SyncObject curObj = (SyncObject)mObjects.elementAt(i);
				curObj.updateUID(newUID);
				mObjects.removeElementAt(i);
				VectorUtils.insertSorted(mObjects,curObj,mComparator);
			}

			sendNewEntryAck(curUID,newUID);

			curUID = newUID;
		}

		obj.mUID = curUID;

		try {
			obj.readFromStream(o,version);
		} catch (Exception e) {
			dp("ReadObject caught exception: " + e);
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	protected void handleNetworkUpdateAll(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		int count = o.readInt();

		dp("handling UPDATE_ALL count=" + count);

		// Rebuild the object list from the incoming objects
		synchronized (this) {

			try {

				// The incoming count is only a sizing hint; the vector grows as needed.
				int capacity = (count > 0 && count <= mObjects.size()) ? count : mObjects.size();
				Vector newObjects = new Vector(capacity + 4);

				for (int i = 0; i < count; i++) {
					SyncObject newObject = this.readObject(o,version);
					if (newObject == null) {
						// A failed object read leaves the stream mid-record, so the rest of the
						// batch is dropped instead of parsed.
						break;
					}

					// Now check to see if the object already exists, and if
					// so, if we need to update our devicelastmod time.

					SyncObject curObject;
					int objIndex = findObjectByID(newObject.mUID);
					if (objIndex != -1) {
						curObject = (SyncObject)mObjects.elementAt(objIndex);
						updateLocalObject(curObject,newObject);
						// The existing local instance, updated in place, goes into the new list in
						// place of the freshly parsed copy.
						newObject = curObject;
					}

					VectorUtils.insertSorted(newObjects,newObject,mComparator);
				}

				// Preserve any remaining unconfirmed objects and resend them.

				count = mObjects.size();

				for (int i = 0; i < count; i++) {
					SyncObject curObject = (SyncObject)mObjects.elementAt(i);

					// Unconfirmed objects are carried over into the rebuilt list and sent again,
					// so local additions survive a full replace.
					if (!curObject.isConfirmed()) {
						dp("preserving unconfirmed object (" + curObject.mUID + ')');
						VectorUtils.insertSorted(newObjects,curObject,mComparator);
						// @@ should these include the old trash flag?
						sendUpdateObject(curObject,false);
					}
				}

				// The list is swapped only after the whole rebuild finishes. On an exception,
				// mObjects keeps its previous contents.
				mObjects = newObjects;

			} catch (Exception e) {
				dp("HandleNetworkUpdateAll caught exception: " + e);
				e.printStackTrace();
			}
		}

		// Sent even when the rebuild failed; the event then carries the unchanged list.
		sendEvent(SyncObjectStore.EVENT_SYNCOBJECT_UPDATE_ALL,mObjects);
	}

	protected void handleNetworkUpdateObject(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		int count = o.readInt();

		// Merge incoming objects into the local list
		synchronized (this) {
			try {
				for (int i = 0; i < count; i++) {
					SyncObject newObject = this.readObject(o, version);
					if (newObject == null) {
						break;
					}

					// Now check to see if the object already exists, and if
					// so, if we need to update our devicelastmod time.

					SyncObject curObject;
					int objIndex = findObjectByID(newObject.mUID);
					if (objIndex != -1) {
						curObject = (SyncObject) mObjects.elementAt(objIndex);
						updateLocalObject(curObject, newObject);
					} else {
						// A new object was sent from the service; add it
						// and notify the listener.
						VectorUtils.insertSorted(mObjects, newObject, mComparator);
						sendEvent(SyncObjectStore.EVENT_SYNCOBJECT_ADD, newObject);
					}
				}
			} catch (Exception e) {
				dp("HandleNetworkUpdateObject caught exception: " + e);
				e.printStackTrace();
			}
		}
	}

	protected void updateLocalObject( SyncObject inLocalObject, SyncObject inNewObject) {

		// Last writer wins on mDeviceLastMod, and a tie goes to the incoming copy.
		if (inLocalObject.mDeviceLastMod <= inNewObject.mDeviceLastMod) {
			// Steal the remote devicelastmod and set the local servicelastmod
			inLocalObject.update(inNewObject);

			// Send event to inform subclass that the object has been modified
			sendEvent(SyncObjectStore.EVENT_SYNCOBJECT_UPDATE,inLocalObject);
		} else {
			// The local copy is newer; resend it so the service gets the
			// current devicelastmod.
			// @@ should I send these objects with the old trash flag on them?
			dp("(3) resending object (" + inLocalObject.mUID + ' ' + inLocalObject.mDeviceLastMod + "<=" + inNewObject.mDeviceLastMod + ')');
			// When the local copy wins, the service timestamp still only moves forward before the
			// resend.
			if (inLocalObject.mServiceLastMod < inNewObject.mServiceLastMod) {
				dp("(3) stealing slm (" + inLocalObject.mServiceLastMod + '<' + inNewObject.mServiceLastMod + ')');
				inLocalObject.updateServiceLastMod(inNewObject.mServiceLastMod);
			}
			sendUpdateObject(inLocalObject,false);
		}
	}

	/*
	* Handle DELETE command.
	* DELETE Command
	*	UINT32  - command (EVENT_SYNCOBJECT_DELETE)
	*	UINT32  - count
	*			UINT32 - unique object ID
	*			UINT32 - devicelastmod
	*/
	protected void handleNetworkDelete(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		SyncObject obj;
		int i, objIndex;
		int uid;
		int count, incomingDeviceLastMod;

		// Setup local vars
		count = o.readInt();

		// Announcement
		dp("handling DELETE count=" + count);

		// Process each object id
		i = 0;
		// UIDs not found locally are skipped with no event, but their bytes are still consumed to
		// keep the stream aligned.
		while (i < count) {

			uid = o.readInt();
			incomingDeviceLastMod = o.readInt();

			// Find the object with matching ID
			objIndex = findObjectByID(uid);

			// Make sure the object exists.
			if (objIndex != -1) {

				// Make sure there isn't a delete/modification conflict.
				obj = (SyncObject) mObjects.elementAt(objIndex);
				// Same rule as updateLocalObject: a tie allows the delete, while a newer local
				// edit keeps the object and resends it.
				if (obj.mDeviceLastMod <= incomingDeviceLastMod) {

					// Remove local object with associated UID.
					mObjects.removeElementAt(objIndex);

					// Announcement
					dp("Deleting (" + obj.mUID + ')');

					// Tell defending class what has  been accomplished
					sendEvent(SyncObjectStore.EVENT_SYNCOBJECT_DELETE, obj);
				} else {

					// There must have a delete/modification conflict.  Don't delete this object
					// but instead resend it with the new devicelastmod value.
					dp("skipping DELETE, conflict!, resending object (" + obj.mUID + ')');
					sendUpdateObject(obj, false);
				}
			} else {
				dp("skipping DELETE, object (" + uid + ") not found");
			}

			i++;
		}
	}

	/*
	* Handle DELETE_ALL command.
	* DELETE_ALL Command
	*	UINT32  - command (EVENT_SYNCOBJECT_DELETE_ALL)
	*/
	protected void handleNetworkDeleteAll() {

		// Remove all objects
		mObjects.removeAllElements();

		// Tell defending class what has been accomplished
		sendEvent(SyncObjectStore.EVENT_SYNCOBJECT_DELETE_ALL, null);
	}

	/**
	* Handle SET_TRASH command
	*/
	protected void handleNetworkSetTrash(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		int trash, count, i, objIndex, uid;
		SyncObject obj;
		int incomingDeviceLastMod, incomingServiceLastMod;

		// Field order and widths must match what sendSetTrash writes: short trash flag, int count,
		// then three ints per object.
		trash = o.readShort();
		count = o.readInt();

		dp("handling SET_TRASH count=" + count);

		i = 0;
		while (i < count) {

			uid = o.readInt();
			incomingDeviceLastMod = o.readInt();
			incomingServiceLastMod = o.readInt();

			objIndex = findObjectByID(uid);
			if (objIndex != -1) {

				obj = (SyncObject)mObjects.elementAt(objIndex);

				// Service lastmod is advanced before the conflict check, so it moves forward even
				// when the trash change is skipped.
				if (obj.mServiceLastMod < incomingServiceLastMod) {
					obj.updateServiceLastMod(incomingServiceLastMod);
				}

				if (obj.mDeviceLastMod <= incomingDeviceLastMod) {
					// The store does not change the object itself. The listener receives the trash
					// value and applies it.
					sendEvent(SyncObjectStore.EVENT_SYNCOBJECT_SET_TRASH,trash,obj);
				} else {
					// The local copy is newer; don't apply the trash state
					// but instead resend it with the new devicelastmod value.
					dp("skipping MOVE_TO_TRASH, resending object (" + obj.mUID + ')');
					sendUpdateObject(obj,false);
				}
			}
			i++;
		}
	}

	/**
	* Handle OBJECT_LIST command
	*
	* OBJECT_LIST command
	*	uint32 - command (always -1008)
	*	<protocol version=2>
	*		uint32 - id (copied from the request)
	*	</protocol>
	*	uint32 - count
	*	foreach
	*	{
	*		uint32 - uid
	*		uint32 - devicelastmod
	*		uint32 - servicelastmod
	*	}
	*/
	protected void handleNetworkObjectList(ObjectInputStream inStream, int version)
		throws java.io.IOException
	{
		SyncObject obj;

		Vector v = mObjects;
		int count = v.size();

		SyncObjectTransaction outTransaction = this.newTransaction();

		ByteArrayOutputStream s = new ByteArrayOutputStream();
		ObjectOutputStream outStream = new ObjectOutputStream(s);

		// Write header
		outTransaction.mCommand = EVENT_SYNCOBJECT_OBJECT_LIST;
		// Every outgoing payload repeats the command as its first int, besides setting mCommand.
		outStream.writeInt(EVENT_SYNCOBJECT_OBJECT_LIST);

		// Write protocol version 2 id
		if (mProtocolVersion >= SYNC_PROTOCOL_VERSION_2) {
			// Version 2 echoes the request id back. The incoming id is read only under version 2,
			// so under version 1 the input stream is not read at all.
			outStream.writeInt(inStream.readInt());
		}

		// Write data, <count>
		outStream.writeInt(count);
		for (int i = 0; i < count; i++) {
			obj = (SyncObject) v.elementAt(i);
			outStream.writeInt(obj.mUID);
			outStream.writeInt(obj.mDeviceLastMod);
			outStream.writeInt(obj.mServiceLastMod);
		}

		outTransaction.mBytes = s.toByteArray();

		dp("sending OBJECT_LIST count=" + count);
		outTransaction.send();
	}

	/**
	* Handle NEW_OBJECTS command
	*/
	protected void handleNetworkGetNewObjects(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		int count = mObjects.size();
		// The incoming payload is ignored. Every unconfirmed object is resent without a send-error
		// display.
		for (int i = 0; i < count; i++) {
			SyncObject obj = (SyncObject) mObjects.elementAt(i);
			if (!obj.isConfirmed()) {
				sendUpdateObject(obj,false);
			}
		}
	}

	protected void handleNetworkSyncComplete(ObjectInputStream o, int version)
		throws java.io.IOException
	{
		// Forwards the single int from the payload to the listener.
		sendEvent(EVENT_SYNCOBJECT_SYNC_COMPLETE,o.readInt());
	}

	/**
	* Create a new empty SyncObjectTransaction. This is provided to redfine functionality
	* that gets used in various receive* functions. If your data structure is too
	* complex to return an empty newSyncObject then override this function.
	*/
	public SyncObjectTransaction newTransaction() {
		try {
			return mTransactionProto.newSyncObjectTransaction();
		} catch (Exception e) {
		dp("NewTransaction caught exception: " + e);
			e.printStackTrace();
			// Returns null on failure. The send methods then fail inside their own try blocks and
			// only log.
			return null;
		}
	}


	/*
	* Send VERSION_PREF command
	* VERSION_PREF command
	*	UINT32	- command (EVENT_SYNCOBJECT_VERSION_PREF)
	*	UINT32	- preferred version
	*/
	protected void sendAppVersionPref(int inAppVersionPref) {

		try {
			SyncObjectTransaction out = this.newTransaction();
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(s);

			o.writeInt(EVENT_SYNCOBJECT_VERSION_PREF);
			o.writeInt(inAppVersionPref);

			out.mCommand = EVENT_SYNCOBJECT_VERSION_PREF;
			out.mBytes = s.toByteArray();
			out.mVersion = inAppVersionPref;

			dp("sending VERSION_PREF (" + inAppVersionPref + ')');
			out.send();

		} catch (Exception e) {
			dp("SendAppVersionPref caught exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	* Send single EVENT_SYNCOBJECT_UPDATE command based on object.
	* UPDATE command
	*	UINT32  - command (EVENT_SYNCOBJECT_UPDATE)
	*	UINT32  - count
	*			foreach object
	*				<object:writeToStream:SyncObject>
	*/
	protected void sendUpdateObject(SyncObject inObject, boolean inShowSendError) {

		try {
			SyncObjectTransaction out = newTransaction();
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(s);

			o.writeInt(EVENT_SYNCOBJECT_UPDATE);
			// Each UPDATE carries exactly one object.
			o.writeInt(1);
			inObject.writeToStream(o);

			out.mCommand = EVENT_SYNCOBJECT_UPDATE;
			out.mBytes = s.toByteArray();
			out.mObject = inObject;

			dp("sending UPDATE (" + inObject.mUID + ')');
			out.send(inShowSendError);
		} catch (Exception e2) {
			dp("SendUpdateObject caught exception " + e2);
			e2.printStackTrace();
		}
	}

	/**
	* Send EVENT_SYNCOBJECT_UPDATE_ALL command with a checksum of all objects
	* in mObjects vector
	* UPDATE_ALL command
	*	UINT32  - command (EVENT_SYNCOBJECT_UPDATE_ALL)
	*	UINT32  - checksum
	*	<protocol version=2>
	*		UINT32  - timestamp
	*	</protocol>
	*/
	public void sendUpdateAll() {
		sendUpdateAll(0);
	}

	public void sendUpdateAll(int inTimestamp) {

		try {
			SyncObjectTransaction out = newTransaction();
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(s);
			int checksum = checksumAll();

			o.writeInt(EVENT_SYNCOBJECT_UPDATE_ALL);
			o.writeInt(checksum);

			// The timestamp field exists only in version 2; version 1 payloads end after the
			// checksum.
			if (mProtocolVersion >= SYNC_PROTOCOL_VERSION_2) {
				o.writeInt(inTimestamp);
			}

			out.mCommand = EVENT_SYNCOBJECT_UPDATE_ALL;
			out.mBytes = s.toByteArray();

			dp("sending UPDATE_ALL checksum=" + checksum);
			out.send();
		} catch (Exception e2) {
			dp("SendUpdateAll caught exception: " + e2);
			e2.printStackTrace();
		}
	}

	/**
	* Send EVENT_SYNCOBJECT_DELETE for a single object.
	* DELETE command
	*	UINT32  - command (EVENT_SYNCOBJECT_DELETE)
	*	UINT32  - count
	*			UINT32  - object key
	*			UINT32  - servicelastmod
	*/
	protected void sendDeleteObject(SyncObject inObject) {
		Vector v = new Vector(1);
		v.addElement(inObject);
		sendDeleteObjects(v);
	}

	protected void sendDeleteObjects(Vector inObjects) {

		try {
			SyncObjectTransaction out = this.newTransaction();
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(s);
			int i, count;

			count = inObjects.size();

			o.writeInt(EVENT_SYNCOBJECT_DELETE);
			o.writeInt(count);

			i = 0;
			while (i < count) {
				SyncObject obj = (SyncObject) inObjects.elementAt(i);
				o.writeInt(obj.mUID);
				// Outgoing DELETE carries servicelastmod, while incoming DELETE is read with
				// devicelastmod.
				o.writeInt(obj.mServiceLastMod);
				i++;
			}

			out.mCommand = EVENT_SYNCOBJECT_DELETE;
			out.mBytes = s.toByteArray();

			dp("sending DELETE");
			out.send(true);

		} catch (Exception e) {
			dp("SendDeleteObject caught exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	* Send EVENT_SYNCOBJECT_NEW_ENTRY_ACK based on object to relay that UID of
	* that object has been assigned a New Unique ID.
	* NEW_ENTRY_ACK command
	*	UINT32  - command (EVENT_SYNCOBJECT_NEW_ENTRY_ACK)
	*	UINT32  - Uid before change
	*	UINT32  - Uid after change
	*/
	protected void sendNewEntryAck(int inOldUID, int inNewUID) {
		try {
			SyncObjectTransaction out = this.newTransaction();
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(s);

			o.writeInt(EVENT_SYNCOBJECT_NEW_ENTRY_ACK);
			o.writeInt(inOldUID);
			o.writeInt(inNewUID);

			out.mCommand = EVENT_SYNCOBJECT_NEW_ENTRY_ACK;
			out.mBytes = s.toByteArray();

			dp("Sending NEW_ENTRY_ACK (" + inOldUID + " > " + inNewUID + ')');
			out.send();
		} catch (Exception e) {
			dp("SendNewEntryAck caught exception: " + e);
			e.printStackTrace();
		}
	}

	/*
	* Send SET_TRASH command
	*
	* SET_TRASH command
	*	UINT32  - command
	*   UINT16  - trash
	*	UINT32  - count
	*	foreach
	*	{
	*		UINT32 - uid
	*		UINT32 - devicelastmod
	*		UINT32 - servicelastmod
	*	}
	*/
	protected void sendSetTrash(SyncObject inObject, int inTrash) {

		try {
			SyncObjectTransaction transaction =  newTransaction();
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(s);

			// Touched before serializing, so the sent devicelastmod is the new one. A later
			// incoming change carrying the older value then loses the conflict check.
			inObject.touchDeviceMod();

			o.writeInt(EVENT_SYNCOBJECT_SET_TRASH);
			o.writeShort((short)inTrash);
			o.writeInt(1);

			o.writeInt(inObject.mUID);
			o.writeInt(inObject.mDeviceLastMod);
			o.writeInt(inObject.mServiceLastMod);

			transaction.mCommand = EVENT_SYNCOBJECT_SET_TRASH;
			transaction.mBytes = s.toByteArray();
			transaction.mObject = inObject;

			dp("Sending SET_TRASH (" + inObject.mUID + ')');
			transaction.send(true);
		} catch (Exception e) {
			dp("SendMoveToTrash caught exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	* sendEvent which accepts command and an Object of arguments
	*/
	protected void sendEvent(int inEventType, Object inArg) {
		if (mListener != null) {
			mListener.receiveEvent(new Event(inEventType, 0, 0, inArg));
		}
	}

	/**
	* sendEvent which accepts command and one integer
	*/
	protected void sendEvent(int inEventType, int inData) {
		if (mListener != null) {
			mListener.receiveEvent(new Event(inEventType, 0, inData));
		}
	}

	/**
	* sendEvent which accepts command, one integer argument followed by an object
	*/
	protected void sendEvent(int inEventType, int inData, Object inArg) {
		if (mListener != null) {
			mListener.receiveEvent(new Event(inEventType, 0, inData, inArg));
		}
	}

	/**
	* Clear all SyncObjects that are confirmed (non-negative UID).
	*/
	protected void purgeConfirmedObjects() {
		int i;
		int count = mObjects.size();

		i = count;
		// Walks backwards so removing an element does not shift indices still to be visited.
		while (--i >= 0) {
			SyncObject obj = (SyncObject) mObjects.elementAt(i);

			if (obj.mUID >= 0) {
				mObjects.removeElementAt(i);
			}
		}
	}

	/**
	* Create a checksum of all a simplied version of all the objects we sync.
	*/
	protected int checksumAll() {
		int result = 0;

		int count = mObjects.size();
		// An empty list reports 0 without hashing. A failure while hashing also returns 0.
		if (count == 0) {
			// Checksum of empty object is zero.
			return 0;
		}

		Adler32 adler = new Adler32();

		try {
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(s);

			// Bytes follow mObjects order, which is UID order, so the checksum depends on both
			// contents and sort order.
			for (int i = 0; i < count; i++) {
				SyncObject obj = (SyncObject)mObjects.elementAt(i);
				obj.writeChecksumData(o);
			}

			adler.update(s.toByteArray());
			result = adler.getValue();

		} catch (Throwable t) {
			dp("ChecksumAll caught exception: " + t);
			t.printStackTrace();
		}

		return result;
	}

	/**
	* Prints a timestamped debug message, prefixed with the
	* application name, to standard error.
	*/
	public final void dp(String inMessage) {
		Date sNow = new Date();
		sNow.setDangerTimeGMT(Hardware.getDate());
		String timestamp = DateFormat.withFormat(
			LocaleUtils.getMediumTimeFormat(), sNow);
		System.err.println(timestamp + ' ' + mDebugAppName + ": " + inMessage);
	}

	/**
	* Sets the application name that will be used for all future
	* debug printing.
	*/
	public void debugAppName(String inName) {
		// A null name keeps the previous prefix.
		if (inName != null) {
			mDebugAppName = inName;
		}
	}

	/**
	* Resets the sync repository by clearing the reference to all of
	* the data maintained within it.
	*/
	public void debugReset() {
		mObjects.removeAllElements();
	}

	private final void initFields() {
		mSendUpdateOnConnection = false;
		mDebugAppName = "SyncObjectStore";
	}

	/**
	* Initializes the SyncObjectStore with a Listener so that outside
	* Phoneware can receive the events as they happen in the sync
	* repository for additional processing.  Also initialize
	* mObjects and SyncObjectTransaction prototype as well.
	*/
	public SyncObjectStore(int inProtocolVersion, Listener inListener, SyncObjectTransaction inProto) {
		super();
		initFields();
		// Stored as given; setProtocolVersion is the checked path.
		mProtocolVersion = inProtocolVersion;
		mListener = inListener;
		mObjects = new Vector();
		mComparator = new UIDComparator();
		mTransactionProto = inProto;
	}

	/**
	 * Orders SyncObjects by UID alone; it is the comparator behind every sorted insert and sort in
	 * this class.
	 */
	private static class UIDComparator implements Comparator {

		public int compare(Object inReferenceObject, Object inObject2) {
			SyncObject reference, other;
			int refUID, othUID;

			reference = (SyncObject)inReferenceObject;
			other = (SyncObject)inObject2;

			refUID = reference.mUID;
			othUID = other.mUID;

			// Ascending by UID, so negative (unconfirmed) UIDs sort ahead of confirmed ones. Only
			// UIDs are compared, so two objects with equal UIDs count as equal.
			if (othUID < refUID) {
				return 1;
			} else if (othUID > refUID) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
