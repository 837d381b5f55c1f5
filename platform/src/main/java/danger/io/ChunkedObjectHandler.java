package danger.io;

import danger.app.Application;
import danger.io.ServiceObjects.CellUpdate;
import danger.io.ServiceObjects.ChunkedObject;
import danger.system.CustomerCareTools;
import danger.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/******************************************************************************
 *	
 *	Implements package visible data & static methods which handle object 
 *  	chunking.  Chunking is the procedure of breaking down large data objects
 *	into smaller digestible packet-sized chunks to handle larger classes of 
 *	objects across a limited bandwidth data network.
 *	
 ******************************************************************************/

public class ChunkedObjectHandler {

	/*****************************************************************************
	 *	Package visible data
	 ******************************************************************************/

	static Vector sReceiveChunkLists = new Vector();

	static Vector sMessageOrderTrackerList = new Vector();

	/*****************************************************************************
	 *	Static constants, types, & macros
	 ******************************************************************************/

	private final static boolean CHUNK_TEST = true;
	
	/**
		Debug output hook; does nothing.
	***/
	static void _debug (final String s) {	
	}

	/*****************************************************************************
	 *	Implementation
	 ******************************************************************************/

	/**
		Chunks up given payload into smaller packet size data and builds a Vector of
		ChunkedObject for the given payload data.
		
		@param	inObject			The original NetworkObject instance that is already
							encapsulated inside the given payload data.
	
		@param	payload			Serialized stream data of the given NetworkObject 
							instance.
		
		@param	sequenceID			A unique sequence ID shared by all ChunkedObject 
							instances generated for this payload.
	
		@param	maxPayloadSize	Maximum payload size per ChunkedObject instance.
	
		@return	A Vector of ChunkedObject instances.  Null if the payload fits
				into maxPayloadSize or if an error occurs.
	***/
	static Vector chunkupObject (Storable inObject, byte payload[], 
			int sequenceID, int maxPayloadSize) {

		Vector chunkedList = null;
		int payloadSize, classID;
		try {
			payloadSize = payload.length;
			classID = inObject.getClassID ();
			if (payloadSize <= maxPayloadSize) return null;

			String chunkID = createChunkID (sequenceID);
			maxPayloadSize -= ChunkedObject.getMaxOverheadSize (chunkID);

			int totalParts = (payloadSize + maxPayloadSize - 1) / maxPayloadSize;
			short partNum = 1;
			chunkedList = new Vector ();
			int offset = 0;
			while (offset < payloadSize) {
				int chunkSize = payloadSize - offset;
				// if total length left is larger than max payload size, set to max size
				if (chunkSize > maxPayloadSize) {
					chunkSize = maxPayloadSize;
				}
			
				ChunkedObject chunkedObject = new ChunkedObject (
						inObject, chunkID, (short) classID, partNum++, (short) totalParts, 
						payload, offset, chunkSize);

				chunkedList.addElement (chunkedObject);
			
				offset += maxPayloadSize;
			}
		} catch (Throwable t) {
			chunkedList = null;
		}
		return chunkedList;
	}

	/**
		Builds a chunk ID from the current time in seconds and the low 16 bits
		of the given sequence ID.
	***/
	static String createChunkID (final int sequenceID) {
		StringBuffer buf = new StringBuffer ();
		// seconds since January 1, 1970
		buf.append ((int) (System.currentTimeMillis () / 1000));
		buf.append ('.');
		buf.append (sequenceID & 0xFFFF);

		return buf.toString ();
	}

	/**
		Assembles a ChunkedObject instance to the src Storable instance.
		
		@param	chunk	The given ChunkedObject instance. 
	
		@return	The next available src Storable instance if the current ChunkedObject 
				completes a set whose payload can be assembled as a full packet. Null 
				if otherwise or if an error occurs during assembly.  Any assembled 
				Response object will have the original request object set to it, see 
				Response.setRequest().
	***/
	static Storable handleObject (final ChunkedObject chunk, 
			final short sequence) {
	
		Storable object = null;
	
		byte [] messageData = buildMessage (chunk, sequence);
		if (messageData != null) {
			ByteArrayInputStream bis = 
				new ByteArrayInputStream (messageData);
			ObjectInputStream ois = new ObjectInputStream (bis);
	
			_debug("assemble object...");
	
			String id = chunk.getID ();
			try {
				object = ois.readObject ();

				int classID = object.getClassID ();
				if (classID == NetworkObject.TYPE_RESPONSE) {	// Response
					Response response = (Response) object;
					ChunkedObjectList chunkList = 
						ChunkedObjectHandler.getChunkListForID (id);
					response.setRequest (chunkList.mMatchingRequest);
				}
			} catch (Throwable t) {
				_debug("handleObject: caught"+t);
			}
			ChunkedObjectHandler.removeChunks (id);
		}
		return object;
	}


	/** 
		Reassembles ChunkedObject(s) into stream data
	
		@param	chunk	The given ChunkedObject instance. 
	
		@return	The assembled stream byte data, which can be read by ObjectInputStream 
				to construct a Storable instance.
	***/
	static byte[] buildMessage (final ChunkedObject chunk, 
			final short sequence) {
		byte[] retVal = null;
		boolean success = handleNewChunk (chunk, sequence);
		if (success) {
			String id = chunk.getID ();
			if (ChunkedObjectHandler.getAllPartsAvailable (id)) {
				_debug("final chunk of " + id + " received, assembling message...");
				try {
					retVal = ChunkedObjectHandler.assembleMessage (id);
				} catch (Throwable t) {
					_debug("buildMessage() caught"+t);
				}
			}
		}
		return retVal;
	}

	/**
		Appends the chunk to the list if it is in order.

		@return	false if the chunk is out of order.
	***/
	static boolean addChunkToList (ChunkedObjectList chunkList, ChunkedObject inChunk,
			short sequence) {	
	
		Vector list = chunkList.mList;
		int count = list.size ();
	
		int inPartNumber = inChunk.getPartNumber ();
		if (count == 0) {	// if list is empty, attachment is allowed only if chunk
						// is the first part of the whole message
			if (inPartNumber != 1) return false;
			else {
				// keep the message start sequence for checking message order later on
				chunkList.mStartSequence = sequence;
				updateMessageOrderTracker (sequence, chunkList.mApplication);
			}
		
		}
		else {
			// chunk already first added to the list, make sure chunk is not out of order
		
			ChunkedObject lastChunk = (ChunkedObject) list.elementAt (count - 1);
			int previousPartNumber = lastChunk.getPartNumber ();
			if (inPartNumber != previousPartNumber + 1) {
				System.err.println(
					"ChunkObjHandler.addChunkToList: out of order chunk id=" 
						+ inChunk.getID () + ", part=" + inPartNumber);
				return false;
			}
		}
	
		list.addElement (inChunk);
		return true;
	}

	/**
		Adds newly received chunks into receiving chunks list.  Creates a new list
		of ChunkedObject(s) if a matching chunk list is not found.

		@param	chunk	The given ChunkedObject instance
		@return	false if the chunk was rejected.
	***/
	static boolean handleNewChunk (final ChunkedObject chunk, final short sequence) {
		boolean retVal = true;

		String id = chunk.getID ();
		ChunkedObjectList chunkList = 
			ChunkedObjectHandler.getChunkListForID (id);
		if (chunkList == null) {	// matching entry not found, create a new chunk list
			if (chunk.getPartNumber () != 1) {
				System.err.println(
					"ChunkObjHandler: out of order chunk, id=" 
					+ id + ", part=" + chunk.getPartNumber ());
					return false;
			}

			// try to find object dispatcher for this object
			int classID;
			classID = chunk.getObjectClassID ();

			ObjectDispatcher od = NetworkObject.getObjectDispatcher (classID);
			Application app = null;
			Storable matchingRequest = null;
			if (od == null && classID == NetworkObject.TYPE_RESPONSE) {	
				// try to get it from its Response object
				byte payload[];
				int offset, length;

				payload = chunk.getPayload ();
				offset  = chunk.getPayloadOffset ();
				length  = chunk.getPayloadLength ();
				ByteArrayInputStream bis = new ByteArrayInputStream (payload, offset, length);
				ObjectInputStream ois = new ObjectInputStream (bis);
				ObjectInputStreamHeader header;

				try {
					header = new ObjectInputStreamHeader ();
					ois.readHeader (header);

					// should always read a Response object here
					classID = header.getClassID();
					if (classID != NetworkObject.TYPE_RESPONSE) return false;

					// peek Response for request sequence
					Response response = (Response) NetworkObject.makeObject (NetworkObject.TYPE_RESPONSE);
					short requestSeq = response.peekRequestSequence (ois, header.getObjectVersion());

					matchingRequest = Service.getDropBox ().find (requestSeq);
					if (matchingRequest != null) {
						if (matchingRequest instanceof ChunkedObject)
							matchingRequest = ((ChunkedObject) matchingRequest).getObject ();
						od = NetworkObject.getObjectDispatcher (matchingRequest);
					}
				} catch (Throwable t) {
					_debug("handleNewChunk: peek Response obj for OD caught"+t);
					t.printStackTrace();
					return false;
				}
			}
			if (od != null) {
				app = od.getApplication ();
			}
			chunkList = makeNewChunkListForID (id, sequence, chunk.getTotalParts (), 
				app, matchingRequest);
			sReceiveChunkLists.addElement (chunkList);
		}

		retVal = addChunkToList (chunkList, chunk, sequence);

		if (retVal) {
			_debug("received chunk "+id+" part "+chunk.getPartNumber()+" of "+chunk.getTotalParts());
		} else {	// received an out of order chunk, nop chunk list
			System.err.println("ChunkObjHandler: remove chunklist of id=" + id);
			removeChunks (id);
			System.err.println(
				"ChunkObjHandler: dispatch pending objects for app=" + chunkList.mApplication);
			ChunkedObjectHandler.dispatchPendingObjects (chunkList.mApplication);
		}
		return retVal;
	}

	/**
		Traverses across current ChunkedObjectList(s) to find one with a matching ID.
	
		@param	id String ID value that matches to ChunkedObject's ID
	
		@return	The matching ChunkedObjectList instance.  Null if no match found.
	***/
	static ChunkedObjectList getChunkListForID (final String id) {
		ChunkedObjectList chunkList;
		ChunkedObjectList retVal = null;
		int count = ChunkedObjectHandler.sReceiveChunkLists.size ();
		for (int i = 0; i < count; i++) {
			chunkList = (ChunkedObjectList) 
			ChunkedObjectHandler.sReceiveChunkLists.elementAt (i);
			if (chunkList.mList.size () > 0) {
				if (id.equals (chunkList.mChunkID)) {
					retVal = chunkList;
					break;
				}
			}
		}
		return retVal;
	}
		
	static ChunkedObjectList makeNewChunkListForID (final String id, 
		final short sequence, final short totalParts, final Application app, 
		final Storable matchingRequest) {

		ChunkedObjectList chunkList = new ChunkedObjectList ();
		chunkList.mList = new Vector ();
		chunkList.mChunkID = id;
		chunkList.mStartSequence = sequence;
		chunkList.mTotalParts = totalParts;
		chunkList.mApplication = app;
		chunkList.mMatchingRequest = matchingRequest;

		return chunkList;
	}

	static boolean getAllPartsAvailable (final String id) {
		ChunkedObjectList chunkList = 
			ChunkedObjectHandler.getChunkListForID (id);
		if (chunkList == null) return false;
		int count = chunkList.mList.size (),
		totalParts = chunkList.mTotalParts;
		if (count == totalParts) return true;
	
		return false;
	}

	/**
		Checks that the chunks are numbered 1..n in list order.
	***/
	static boolean verifyChunkCompleteness (final ChunkedObjectList chunkList) {

		ChunkedObject chunk;
		int partNumber;

		Vector list = chunkList.mList;
		int count = list.size ();
		for (int i = 0; i < count; i++) {
			chunk = (ChunkedObject) list.elementAt (i);
			partNumber = chunk.getPartNumber ();
			if (partNumber != i + 1) return false;
		}
		return true;
	}

	static int getTotalPayloadSize (final ChunkedObjectList chunkList) {

		ChunkedObject chunk;
		int payloadSize = 0, length;

		Vector list = chunkList.mList;
		int count = list.size ();
		for (int i = 0; i < count; i++) {
			chunk = (ChunkedObject) list.elementAt (i);
			length = chunk.getPayloadLength ();
			payloadSize += length;
		}
		return payloadSize;
	}

	/**
		Concatenates the payloads of all chunks with the given ID.

		@exception IOException	if the chunks are not numbered in order.
	***/
	static byte[] assembleMessage (final String id) throws IOException {
	
		ChunkedObjectList chunkList;
		byte[] messageData = null;

		chunkList = ChunkedObjectHandler.getChunkListForID (id);
		if (chunkList == null) return null;

		boolean success = ChunkedObjectHandler.verifyChunkCompleteness (chunkList);
		if (!success) throw new IOException ();

		ChunkedObject chunk;
		byte[] payload;
		int totalPayloadSize, length, offset = 0, offset2;
		totalPayloadSize = ChunkedObjectHandler.getTotalPayloadSize (chunkList);

		Vector list = chunkList.mList;
		int count = list.size ();

		_debug("total payload size = " + totalPayloadSize + ", assemble payload data...");
		messageData = new byte[totalPayloadSize];
		for (int i = 0; i < count; i++) {
			chunk = (ChunkedObject) list.elementAt (i);
			payload = chunk.getPayload ();
			length  = chunk.getPayloadLength ();
			offset2 = chunk.getPayloadOffset ();
			System.arraycopy (payload, offset2, messageData, offset, length);
			offset += length;
		}
		return messageData;
	}

	static void removeChunks (final String id) {
	
		ChunkedObjectList chunkList = ChunkedObjectHandler.getChunkListForID (id);
		if (chunkList != null) {
			ChunkedObjectHandler.sReceiveChunkLists.removeElement (chunkList);
			ChunkedObjectHandler.updateMessageOrderTracker (chunkList.mApplication);
		}
	}

	/**
		Removes all chunks currently being assembled. 
	***/
	public static void removeAllChunks () {
		Vector chunkIDs = new Vector ();
		ChunkedObjectList curList;
		int count = ChunkedObjectHandler.sReceiveChunkLists.size ();
		for (int i = 0; i < count; i++) {
			curList = (ChunkedObjectList) sReceiveChunkLists.elementAt (i);
			chunkIDs.addElement (curList.mChunkID);
		}
		for (int i = 0; i < count; i++) {
			ChunkedObjectHandler.removeChunks ((String) chunkIDs.elementAt (i));
		}
	}
	
	static MessageOrderTracker getMessageOrderTrackerForApplication (Application app) {
	
		MessageOrderTracker retVal = null, tracker;
	
		int count = sMessageOrderTrackerList.size ();
		if (app == null) return null;
	
		for (int i = 0; i < count; i++) {
			tracker = (MessageOrderTracker) sMessageOrderTrackerList.elementAt (i);
			try {
				if (app.equals (tracker.mApplication)) {
					retVal = tracker;
					break;
				}
			} catch (NullPointerException ex) {
				System.err.println(
					"getMessageOrderTrackerForApplication: caught "+ex);
			}
		}
		return retVal;
	}

	private final static MessageOrderTracker newMessageOrderTracker 
			(Application app) {
		MessageOrderTracker tracker;
		tracker = new MessageOrderTracker ();
		tracker.mApplication = app;
		sMessageOrderTrackerList.addElement (tracker);
		return tracker;
	}

	/**
	 *	
	 *	Creates (if not found) and updates a MessageOrderTracker for the 
	 *	source application with the sequence passed.
	 *
	 *	@param	inSequence	Sequence of an object instance waitng to be 
	 *						dispatched for the source application.
	 *	@param	app		The receiver objects's destination application
	 *
	 *	NOTE: app may be null when handleNewChunk found no matching object
	 *	dispatcher for the chunk.
	 *
	 **/
	private final static void updateMessageOrderTracker 
			(final short inSequence, final Application app) {
		if (app == null) return;
		MessageOrderTracker tracker;
		tracker = ChunkedObjectHandler.getMessageOrderTrackerForApplication (app);
		if (tracker == null) {
			tracker = ChunkedObjectHandler.newMessageOrderTracker (app);	
			tracker.setHighestAllowedSequence (inSequence);			
		}
		else {
			tracker.updateHighestAllowedSequence (inSequence);
		}
	}

	/**
	 *	
	 *	Updates a MessageOrderTracker to calculate the highest allowable sequence
	 *	number to be used by the MessageOrderTracker's dispatchPendingObjects
	 *	function to determine which pending objects can be dispatched.  This 
	 *	is called when a chunk list is removed.
	 *	
	 *	@param inApp	The source application
	 *	
	 **/	
	private final static void updateMessageOrderTracker (Application inApp) {
	
		if (inApp == null) return;
		MessageOrderTracker tracker =
			ChunkedObjectHandler.getMessageOrderTrackerForApplication (inApp);

		if (tracker != null) {
			tracker.invalidateHighestAllowedSequence ();
		}

		ChunkedObjectList chunkList;
		int count = ChunkedObjectHandler.sReceiveChunkLists.size ();
		for (int i = 0; i < count; i++) {
			chunkList =	(ChunkedObjectList) 
				ChunkedObjectHandler.sReceiveChunkLists.elementAt (i);
			if (inApp == chunkList.mApplication) {
		
				// create a new tracker if no tracker was found
		
				if (tracker == null) 
					tracker = ChunkedObjectHandler.newMessageOrderTracker (inApp);

				tracker.updateHighestAllowedSequence (chunkList.mStartSequence);	
			}
		}
	}
	
	/**
	 *	
	 *	Call MessageOrderTracker's dispatchPendingObjects to dispatch pending object 
	 *	instances whose sequence numbers are less than or equal to that determined by
	 *	updateMessageOrderTracker().
	 *	
	 *	@param	inApp	The source application
	 *	
	 **/	
	static void dispatchPendingObjects (final Application inApp) {

		// update message order tracker, which keeps the src application's highest 
		// allowable sequence number

		ChunkedObjectHandler.updateMessageOrderTracker (inApp);

		MessageOrderTracker tracker;
		tracker = ChunkedObjectHandler.getMessageOrderTrackerForApplication (inApp);

		if (tracker != null) {
			tracker.dispatchPendingObjects ();	
		
			if (!tracker.getHasValidHighestAllowedSequence () &&
					tracker.getPendingObjects().size() == 0)
				sMessageOrderTrackerList.removeElement (tracker);
		}
	}

	/**
	 *	
	 *	Compares the sequence number of the source object instance to the highest 
	 *	sequence number the source application can handle.  Returns the source object
	 *	instance if the below conditions are satisfied.  Returns null and adds the 
	 *	object instance to the pending objects list if not satisfied.
	 *
	 *	Return Source Object when:
	 *
	 *			- There isn't an object dispatcher or tracker for the source application
	 *			- The source object is a Response object whose request is null
	 *			- hasValidHighestAllowedSequence is false
	 *			- getHighestAllowedSequence >= Source Object Sequence
	 *	
	 *	@param	object	The source Request object instance
	 *
	 *	@param	sequence	The sequence number of the source object
	 *
	 *	@return	The source object instance if it satisfies the conditions as mentioned. 
	 * 			Null if otherwise.
	 *	
	 **/
	static Storable processSequencedObject (Storable object, short sequence) {

		ObjectDispatcher od;
		Application app;
		MessageOrderTracker tracker;
		int classID = object.getClassID ();

		switch (classID) {

			case NetworkObject.TYPE_RESPONSE:	// Response
				Response response = (Response) object;
				Storable request = response.mRequest;
				if (request == null) {
					ChunkedObjectHandler._debug("processSequencedObject: Response.mRequest is null!");
					return object;
				}
				classID = request.getClassID ();
				break;
		}
	
		if ((od = NetworkObject.getObjectDispatcher (classID)) != null) {
		
			app = od.getApplication ();
			tracker = ChunkedObjectHandler.getMessageOrderTrackerForApplication (app);

			if ((tracker != null) && tracker.getHasValidHighestAllowedSequence ()) {
				if (tracker.getHighestAllowedSequence () < sequence) {
					ChunkedObjectHandler._debug("processSequencedObject: "+
						"queue object (classID="+classID+", seqID="+((int)sequence&0xFFFF)+") "+
							"to be dispatched later...");
					tracker.addObjectToPendingList (object, sequence);
					return null;
				}
			}
		}

		return object;
	}

	/**
		Library test code for Chunked objects.  Outputs debug info to std err if
		there are failures.
	***/
	public static void test () {

		class ChunkedObjectTest {
		
			Storable mObjects [];
			Storable mSmallObjects [];

			ObjectOutputStream mOutStream;
			int mPayloadSize;
		
			void setup (int payloadSize) {
			
				mPayloadSize = payloadSize;
		
				ByteArrayOutputStream bos = 
					new ByteArrayOutputStream ();
				mOutStream = new ObjectOutputStream (bos);

				mObjects = new Storable [2];
			
				mObjects [0] = createTestBackingStoreObject (testData1);
				mObjects [1] = createTestBackingStoreObject (testData2);
			
				mSmallObjects = new Storable [3];

				mSmallObjects [0] = new CellUpdate ("100", "200", "300");
				mSmallObjects [1] = new CustomerCareTools ((short)-3);
				mSmallObjects [2] = new ConnectionStatus (Service.CONNECTION_STATUS_UP);
			}

			private final Storable createTestBackingStoreObject (String[] data) {

				BackingStoreTransaction bsObj = null;
				byte recs [][];
				int uids[];
				int count = data.length;
				bsObj = new BackingStoreTransaction ();
				bsObj.setDBName ("chunkTestDB");
				bsObj.setDBVersion (1);
				bsObj.setCommand ((short) 0);
				uids = new int [count];
				recs = new byte [count][];
				for (int i = 0; i < count; i++) {
					uids[i] = i;
					recs[i] = data[i].getBytes ();
				}
				bsObj.setUIDs (uids);
				bsObj.setRecords (recs);
				return bsObj;
			}

			private final Response createResponseObject () {
				Response response = new Response ();
				BackingStoreTransaction transaction = new BackingStoreTransaction ();
				transaction.setDBName ("");
				transaction.setCommand ((short) 3);
				response.setRequest (transaction);
				response.setRequestSequence ((short)1);
				response.setReponse (mObjects);
				return response;
			}
			
			boolean runBasicTest () {

				Vector chunkedObjects = null;
				try {
					chunkedObjects = mOutStream.writeObject (mObjects[0], true, 1, true, mPayloadSize);
				} catch (Exception ex) {
				}
				if (chunkedObjects == null) {
					System.err.println("ChunkedObjectTest.runBasicTest: failed. 0 chunked objects generated.");
					return false;
				}
			
				int numChunks = chunkedObjects.size ();
				ChunkedObject chunk;
				Storable theObject = null;
				try {
					for (int i = 0; i < numChunks; i++) {
			
						chunk = (ChunkedObject) chunkedObjects.elementAt (i);
				
						theObject = Service.dispatchObject (chunk, (short)(i + 1), true);
						if (theObject != null) {
							break;
						}
					}
				} catch (Exception ex) {
					System.err.println("ChunkedObjectTest.runBasicTest: failed. caught "+ex);
					ex.printStackTrace ();
					return false;
				}
			
				if (compareObjects (mObjects[0], theObject) == false) {
					System.err.println("ChunkedObjectTest.runBasicTest: failed. objects don't match!");
					return false;
				}
				return true;				
			}
		
			boolean runObjectOrderTest1 () {

				Vector chunkedObjects = null;
			
				// message order tracker initialization

				ObjectDispatcher od = 
					NetworkObject.getObjectDispatcher (mObjects[0]);
				Application app = od.getApplication ();
				MessageOrderTracker tracker =
					ChunkedObjectHandler.getMessageOrderTrackerForApplication (app);
				if (tracker != null) {
					tracker.clearPendingObjects ();				
				}

				// test...

				try {
					chunkedObjects = mOutStream.writeObject (mObjects[0], true, 1, true, mPayloadSize);
				} catch (Exception ex) {
				}
				if (chunkedObjects == null) {
					System.err.println("ChunkedObjectTest.runObjectOrderTest1: failed. 0 chunked objects generated.");
					return false;
				}
			
				int numChunks = chunkedObjects.size ();
				ChunkedObject chunk;
				Storable theObject = null;
				try {
		
					chunk = null;

					// dispatch chunked object's first chunk to init message order
					// tracker (so when processSequencedObject is called, the tracker 
					// exists and invalid)

					chunk = (ChunkedObject) chunkedObjects.elementAt (0);
					Service.dispatchObject (chunk, (short)1, true);
			
					// generate an unchunked object and dispatch with seqID valid between 
					// chunked object parts
				
					for (int i = 0; i < mSmallObjects.length; i++) {
					
						theObject = Service.dispatchObject (mSmallObjects[i], 
												(short)(i + 2), true);
					}
		
					tracker = ChunkedObjectHandler.getMessageOrderTrackerForApplication (app);
					int numPendingMsgs = tracker.getPendingObjects().size();

					// message order tracker is not ready, we should have pending msgs
			
					if (numPendingMsgs != 2) {
						System.err.println(
							"ChunkedObjectTest.runObjectOrderTest1: failed." +
							" # pending messages = "+ numPendingMsgs);
						return false;
					}
		
					// dispatch chunked object part two and later
					for (int i = 1; i < numChunks; i++) {
			
						chunk = (ChunkedObject) chunkedObjects.elementAt (i);

						// start sequence IDs for each new object pushed into Service must
						// be increamented since the last one dispatched, we can't reuse 
						// the same one from before in this test
				
						theObject = Service.dispatchObject (chunk, (short)(i + 4), true);
						if (theObject != null) {				
							numPendingMsgs = tracker.getPendingObjects().size();							
							if (numPendingMsgs != 0) {
								System.err.println(
									"ChunkedObjectTest.runObjectOrderTest1: failed." +
									" # pending messages = "+ numPendingMsgs);
								return false;
							}
							break;
						}
					}
				} catch (Exception ex) {
					System.err.println("ChunkedObjectTest.runObjectOrderTest1: failed. caught "+ex);
					ex.printStackTrace ();
					return false;
				}
		
				if (compareObjects (mObjects[0], theObject) == false) {
					System.err.println("ChunkedObjectTest.runObjectOrderTest1: failed. objects don't match!");
					return false;
				}
				return true;				
			}

			boolean runObjectOrderTest2 () {

				Vector chunkedObjects = null, chunkedObjects2 = null;
			
				// message order tracker initialization

				ObjectDispatcher od = 
					NetworkObject.getObjectDispatcher (mObjects[0]);
				Application app = od.getApplication ();
				MessageOrderTracker tracker =
					ChunkedObjectHandler.getMessageOrderTrackerForApplication (app);
				if (tracker != null) {
					tracker.clearPendingObjects ();				
				}

				// test...

				try {
					chunkedObjects = mOutStream.writeObject (mObjects[0], true, 1, true, mPayloadSize);
					chunkedObjects2 = mOutStream.writeObject (mObjects[1], true, 3, true, mPayloadSize);

				} catch (Exception ex) {
				}
				if (chunkedObjects == null || chunkedObjects2 == null) {
					System.err.println("ChunkedObjectTest.runObjectOrderTest2: failed. 0 chunked objects generated.");
					return false;
				}
				Storable theObject = null, theObject2 = null;
				try {		
					ChunkedObject chunk = null;

					short seq = 1;
					// dispatch chunked object's first chunk to init message order
					// tracker (so when processSequencedObject is called, the tracker 
					// exists and is invalid)

					ChunkedObject firstChunk = (ChunkedObject) chunkedObjects.elementAt (0);
					Service.dispatchObject (firstChunk, seq++, true);			
					// generate an unchunked object and dispatch with seqID valid between 
					// chunked object parts
					Service.dispatchObject (mSmallObjects[0], seq++, true);

					ChunkedObject secondChunk = (ChunkedObject) chunkedObjects2.elementAt (0);
					Service.dispatchObject (secondChunk, seq++, true);			
				
					Service.dispatchObject (mSmallObjects[1], seq++, true);

					Service.dispatchObject (mSmallObjects[2], seq++, true);

					tracker = ChunkedObjectHandler.getMessageOrderTrackerForApplication (app);
					int numPendingMsgs = tracker.getPendingObjects().size();

					// message order tracker is not ready, we should have pending msgs
			
					if (numPendingMsgs != 2) {
						System.err.println(
							"ChunkedObjectTest.runObjectOrderTest2: failed." +
							" # pending messages = "+ numPendingMsgs);
						return false;
					}
		
					// dispatch chunked object part two and later
					int numChunks = chunkedObjects.size ();
					int numChunks2 = chunkedObjects2.size ();
					for (int i = 1; i < numChunks; i++) {
			
						chunk = (ChunkedObject) chunkedObjects.elementAt (i);
				
						theObject = Service.dispatchObject (chunk, seq++, true);				
						if (theObject != null) {
							numPendingMsgs = tracker.getPendingObjects().size();
							if (numPendingMsgs != 1) {
								System.err.println(
									"ChunkedObjectTest.runObjectOrderTest2: failed." +
									" # pending messages = "+ numPendingMsgs);
								return false;
							}
							break;
						}
					}

					// dispatch second chunked object part two and later
					for (int i = 1; i < numChunks2; i++) {
			
						chunk = (ChunkedObject) chunkedObjects2.elementAt (i);
				
						theObject2 = Service.dispatchObject (chunk, seq++, true);
						if (theObject2 != null) {
							numPendingMsgs = tracker.getPendingObjects().size();

							if (numPendingMsgs != 0) {
								System.err.println(
									"ChunkedObjectTest.runObjectOrderTest2: failed." +
									" # pending messages = "+ numPendingMsgs);
								return false;
							}
							break;
						}
					}

				} catch (Exception ex) {
					System.err.println("ChunkedObjectTest.runObjectOrderTest2: failed. caught "+ex);
					ex.printStackTrace ();
					return false;
				}
			
				if (compareObjects (mObjects[0], theObject) == false) {
					System.err.println("ChunkedObjectTest.runObjectOrderTest2: failed. object[0] doesn't match!");
					return false;
				}

				if (compareObjects (mObjects[1], theObject2) == false) {
					System.err.println("ChunkedObjectTest.runObjectOrderTest2: failed. object[1] doesn't match!");
					return false;
				}
				return true;				

			}

			boolean runResponseObjectTest () {
	
				Vector chunkedObjects = null;
			
				// message order tracker initialization

				ObjectDispatcher od = NetworkObject.getObjectDispatcher (mObjects[0]);
				Application app = od.getApplication ();
				MessageOrderTracker tracker =
					ChunkedObjectHandler.getMessageOrderTrackerForApplication (app);
				if (tracker != null) {
					tracker.clearPendingObjects ();				
				}

				// test...
				
				Response response = createResponseObject ();
				
				try {
					chunkedObjects = mOutStream.writeObject (response, true, 10, true, mPayloadSize);
				} catch (Exception ex) {
				}
				if (chunkedObjects == null) {
					System.err.println("ChunkedObjectTest.runResponseObjectTest: failed. 0 chunked objects generated.");
					return false;
				}
			
				int numChunks = chunkedObjects.size ();
				ChunkedObject chunk;
				Storable theObject = null;
				try {
		
					chunk = null;

					// dispatch chunked object's first chunk to init message order
					// tracker (so when processSequencedObject is called, the tracker 
					// exists and invalid)

					chunk = (ChunkedObject) chunkedObjects.elementAt (0);
					Service.dispatchObject (chunk, (short)1, true);
			
					// generate an unchunked object and dispatch with seqID valid between 
					// chunked object parts
				
					for (int i = 0; i < mSmallObjects.length; i++) {
					
						theObject = Service.dispatchObject (mSmallObjects[i], 
												(short)(i + 2), true);
					}
			
					// dispatch chunked object part two and later
					for (int i = 1; i < numChunks; i++) {
			
						chunk = (ChunkedObject) chunkedObjects.elementAt (i);

						// start sequence IDs for each new object pushed into Service must
						// be increamented since the last one dispatched, we can't reuse 
						// the same one from before in this test
				
						theObject = Service.dispatchObject (chunk, (short)(i + 4), true);
						if (theObject != null) {				
							break;
						}
					}
				} catch (Exception ex) {
					System.err.println("ChunkedObjectTest.runResponseObjectTest: failed. caught "+ex);
					ex.printStackTrace ();
					return false;
				}
		
				if (compareObjects (response, theObject) == false) {
					System.err.println("ChunkedObjectTest.runResponseObjectTest: failed. objects don't match!");
					return false;
				}
				return true;				
			}

			boolean compareObjects (Storable obj1, Storable obj2) {
			
				ByteArrayOutputStream bs1 = new ByteArrayOutputStream ();
				ByteArrayOutputStream bs2 = new ByteArrayOutputStream ();
				ObjectOutputStream out1, out2;

				out1 = new ObjectOutputStream (bs1);
				out2 = new ObjectOutputStream (bs2);
			
				try {
					obj1.writeToStream (out1);
					obj2.writeToStream (out2);
			
					int size = bs1.size();
					if (size != bs2.size()) 
						return false;
				
					byte[] byteArray1, byteArray2;
					byteArray1 = bs1.toByteArray ();
					byteArray2 = bs2.toByteArray ();
				
					if (ByteArray.compareTo (byteArray1, 0, size, byteArray2, 0, size) == 0) {
						return true;
					}
				} catch (Throwable ex) {
					System.err.println("ChunkedObjectTest.compareObjects: failed, caught "+ex);
					return false;
				}
				return false;
			}

			private String[] testData1, testData2;	
			private final void initTestData () {
				
				testData1 = new String [10];
				testData1[0] = "Seattle's weather is a little unpredictable";
				testData1[1] = "California's weather is always sunny";
				testData1[2] = "Moving to Seattle from California is kind of insane!";
				testData1[3] = "But there are other benefits living in the emerald city";
				testData1[4] = "such as good coffee, and I am not talking about Starbucks";
				testData1[5] = "and what a beautiful place, when the sun sneaks out";
				testData1[6] = "and schools are argubly better than the Mr. Governator state";
				testData1[7] = "and Thai food is surprisingly good!";
				testData1[8] = "and it's close to Vancouver, another outstanding western city in Canada";
				testData1[9] = "but you'd have to put up with traffic congestion and the rain:(";
			
				testData2 = new String [10];
				testData2[0] = "I learned how to bbq chicken yesterday";
				testData2[1] = "Not that I haven't done it before, but everytime I managed to burn it";
				testData2[2] = "Yesterday I was helping a friend to setup his charcoal grill";
				testData2[3] = "It's been a while since we have done that, and didn't soak the charcoal long enuf";
				testData2[4] = "So there was a lot of smoke, but no fire!";
				testData2[5] = "and took us close to two hours to cook the chicken";
				testData2[6] = "but that was a blessing in disguise, because the chicken turned out sooooo good";
				testData2[7] = "half smoked, half cooked, and the meat just fell off the bone";
				testData2[8] = "the most tender bbq chicken I have ever had";
				testData2[9] = "see, bbq isn't hard, all is required is some patience and time.";
			}
			
			ChunkedObjectTest () {
				initTestData ();
			}
		}

		ChunkedObjectTest test = new ChunkedObjectTest ();
		int payloadSize = 512;
		boolean result;

		test.setup (payloadSize);

		// run a simple chunk object dispatch test

		result = test.runBasicTest ();
		if (result) {
			System.err.println("test(1) succeeded!");
		}
		else {
			System.err.println("test(1) failed!");
		}
	
		// run an object order test with a single chunked object

		result = test.runObjectOrderTest1 ();
		if (result) {
			System.err.println("test(2) succeeded!");
		}
		else {
			System.err.println("test(2) failed!");
		}

		// run an object order test with two chunked objects

		result = test.runObjectOrderTest2 ();
		if (result) {
			System.err.println("test(3) succeeded!");
		}
		else {
			System.err.println("test(3) failed!");
		}

		// run an object order test with a Response object

		result = test.runResponseObjectTest ();
		if (result) {
			System.err.println("test(4) succeeded!");
		}
		else {
			System.err.println("test(4) failed!");
		}			
	}
}
