/*
 * Collects capture messages in per-session in-memory queues and forwards them in order to EOCore's
 * postMessage. Placeholders (layout, orientation, gesture, click) hold a message's place in the
 * queue until the real message replaces them. A non-forced flush sends messages only up to the
 * first MessagePlaceHolder, so later messages wait until the placeholder ahead of them is
 * replaced. Flushes, orientation refreshes and DCID-to-webview matching run as delayed Runnables
 * on the main Looper. All state is static and shared by every caller; the singleton instance holds
 * none of it.
 */
package com.tl.uic;

import android.os.Handler;
import android.os.Looper;

import com.ibm.eo.EOCore;
import com.ibm.eo.model.OrientationData;
import com.ibm.eo.model.StorageType;
import com.ibm.eo.util.LogInternal;
import com.tl.uic.model.AndroidState;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.ClickPlaceHolder;
import com.tl.uic.model.ClientMessageHeader;
import com.tl.uic.model.ClientState;
import com.tl.uic.model.Control;
import com.tl.uic.model.DCID;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.GesturePlaceHolder;
import com.tl.uic.model.JSBridgeData;
import com.tl.uic.model.Layout;
import com.tl.uic.model.LayoutPlaceHolder;
import com.tl.uic.model.MessagePlaceHolder;
import com.tl.uic.model.MessageType;
import com.tl.uic.model.MobileState;
import com.tl.uic.model.OrientationPlaceHolder;
import com.tl.uic.model.Screenview;
import com.tl.uic.model.ScreenviewType;
import com.tl.uic.util.LayoutUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TLFCache caches UI events per session until they are flushed and
 * posted to the EOCore library.
 */
public final class TLFCache {
	

	/**
	 * Gap for dropping a pinch right after a swipe, or a swipe right after a pinch, compared
	 * against the absolute difference of message offsets in sendMessageToEOCore.
	 */
	private static final int PINCH_SWIPE_GAP = 500;
	private static final String ORIENTATION_CHANGE = "orientationChange";
	/**
	 * Delay in milliseconds (2000) before updateOrientation runs for a newly queued orientation
	 * placeholder.
	 */
	private static final int TWO_MILISECONDS = 2000;
	/**
	 * Sequence number stamped on each message before posting; it advances only when EOCore accepts
	 * a post, and resetCount sets it back to 1.
	 */
	private static int count = 1;
	/**
	 * Orientation data passed with every post; created lazily on the first flush and recreated
	 * whenever hasClientStateChanged sees an orientation change.
	 */
	private static OrientationData currentOrientationData = null;
	/**
	 * First orientation placeholder not yet replaced; updateOrientation clears it after a
	 * replacement.
	 */
	private static OrientationPlaceHolder lastOPH = null;
	/**
	 * Rotation recorded from the last changed client state; -1 means no client state has been seen
	 * yet.
	 */
	private static int currentOrientation = -1;
	/**
	 * Last client state returned by hasClientStateChanged, used to detect the next change.
	 */
	private static ClientState prevClientState = null;
	/**
	 * One queue per session id, created on demand by getTempMessages; flushing empties a queue but
	 * leaves its key in place.
	 */
	private static ConcurrentHashMap<String,CopyOnWriteArrayList<ClientMessageHeader>> _tempQueue = new ConcurrentHashMap<String,CopyOnWriteArrayList<ClientMessageHeader>>();
	/**
	 * Logical page name of the last screenview offered to addMessage, whether or not that
	 * screenview was queued.
	 */
	private static String _prevLogicalPageName = null;
	/**
	 * Cached MessageTypes config string; testMessageType rebuilds _messageTypesSet only when the
	 * config value differs from this copy.
	 */
	private static String _messageTypes = null;
	private static Hashtable<Integer,Integer> _messageTypesSet = new Hashtable<Integer,Integer>();
	private static volatile TLFCache _myInstance;
	/**
	 * Messages offered while Tealeaf is disabled; they are posted in order, ahead of the next
	 * message, once Tealeaf is enabled.
	 */
	private static CopyOnWriteArrayList<ClientMessageHeader> _preQueue = new CopyOnWriteArrayList<ClientMessageHeader>();
	/**
	 * Matches text such as type":4 or type':4 in serialized messages; splitting the match on ":"
	 * gives the number as the second token.
	 */
	private static final String typeNumber = "type(\"|\'):[\\d]+";
	private final static Pattern typePattern = Pattern.compile(typeNumber);
	/**
	 * Matches fromWeb":true or fromWeb":false; splitting on ":" gives the boolean text.
	 */
	private static final String fromWeb = "fromWeb\":(false|true)";
	private final static Pattern fromWebPattern = Pattern.compile(fromWeb);

	/**
	 * Obtaining an instance of the TLFCache Singleton object.
	 * 
	 * @return TLFCache the running instance of the TLFCache in its simplist form.
	 */
	public static synchronized TLFCache getInstance(){
		// Synchronized lazy creation, so concurrent callers share one instance.
		if(_myInstance == null) { // if there is no instance available... create new one
			_myInstance = new TLFCache(); } 
		return _myInstance;
	}
	
	/** 
	 * This is the main private constructor 
	 * 
	 */
	private TLFCache(){
	}
	
	/**
	 * The orientation placeholder is queued before the layout placeholder, so updateOrientation
	 * finds the Layout at the index right after the orientation slot once the layout placeholder
	 * is replaced.
	 */
	public static LayoutPlaceHolder addLayoutPlaceHolder(final String sessionId) {
		OrientationPlaceHolder orientationPlaceHolder = new OrientationPlaceHolder(sessionId);
		addMessage(orientationPlaceHolder);
		final LayoutPlaceHolder layoutPlaceHolder = new LayoutPlaceHolder(sessionId);
		addMessage(layoutPlaceHolder);
		return layoutPlaceHolder;
	}

	/**
	 * addMessageFromJSBridge is the added message from the javascipt bridge interface
	 * 
	 * @param type String
	 * @param payload String
	 * @return Boolean if it was added to the queue.
	 */
	public static Boolean addMessageFromJSBridge(final String type, final String payload) {
		// Stays false when Tealeaf is disabled or the type is filtered out.
		Boolean result = false;
		if(Tealeaf.isEnabled())
		{	
			// result is still false here, so the type string is tested with isFromJS false and
			// goes through the FilterMessageTypes path, matched by typePattern.
			if(testMessageType(type, result))
			{
				// Schedules a flush of the current session after the configured delay once the
				// bridge data is queued.
				result = addMessage(new JSBridgeData(type, payload));
				delayFlush(Tealeaf.getCurrentSessionId());
			}
		}

		return result;
	}
	
	/**
	 * addMessage adds a message to the temporary queue of the current session.
	 * 
	 * @param message of type ClientMessageHeader (all message objects that can be
	 * 		processed by the EOCore
	 * @return Boolean if it was added to the queue.
	 */
	public static Boolean addMessage(final ClientMessageHeader message) {
		try
		{
			// A null message is rejected before any queue is touched.
			if(message == null) return false;
			
			// While screen content capture is disabled, only non-LOAD screenviews and geolocation
			// messages continue; every other type, including LOAD screenviews, is logged and
			// dropped with false.
			if(!Tealeaf.isCaptureScreenContentsEnabled())
			{
				Boolean toLog = false;
				if(message.getMessageType() == MessageType.SCREENVIEW && ((Screenview)message).getScreenviewType() != ScreenviewType.LOAD)
				{
					toLog = false;
				}
				else if(message.getMessageType() != MessageType.GEOLOCATION)
				{
					toLog = true;
				}

				if(toLog)
				{
					LogInternal.log("Not added to queue:" + message.getJSON().toString());
					return false;
				}
			}
			// All message types are queued under the current session id, not any id the message
			// carries.
			final String currentSessionId = Tealeaf.getCurrentSessionId();
			// Scans backwards from the end of the queue and places the gesture directly after the
			// nearest Control; if no Control is found it goes to the end.
			if (message instanceof Gesture){
				// insert the gesture right after the last control in the queue
				Boolean wasPlaced = false;
				for(int i = getTempMessages(currentSessionId).size()-1; (i >= 0) && (!wasPlaced); i--) {
					if (getTempMessages(currentSessionId).get(i) instanceof Control) {
						getTempMessages(currentSessionId).add(i+1, message);
						wasPlaced = true;
					}
				}
				
				if (!wasPlaced) {
					getTempMessages(currentSessionId).add(message);
				}
			}else if (message instanceof OrientationPlaceHolder){
				// The first placeholder is remembered in lastOPH; either way it is queued, and a
				// Runnable on the main Looper replaces it with the client state 2000 ms later.
				if(lastOPH == null)
				{
					lastOPH = (OrientationPlaceHolder) message;
					getTempMessages(currentSessionId).add(message);
				}
				else
					getTempMessages(currentSessionId).add(message);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
		    		public void run(){
		    			updateOrientation((OrientationPlaceHolder)message);
		    		}
		    	},TWO_MILISECONDS);//two seconds
		     } else if (message instanceof Screenview){
		    	// skip a screenview with the same logical page name as the previous one
		    	Boolean isDuplicateLPN = false;
		    	// The comparison ignores case, and _prevLogicalPageName is updated afterwards
		    	// either way, so a run of screenviews with the same name keeps only the first.
		    	if(_prevLogicalPageName != null 
		    			&& ((Screenview)message).getLogicalPageName().equalsIgnoreCase(_prevLogicalPageName))
		    	{
		    		LogInternal.log("Not added to queue due to " + _prevLogicalPageName + " already in queue. Message not added:" + message.getJSON().toString());
		    		isDuplicateLPN = true;
		    	}
		    	else
		    	{
		    		getTempMessages(currentSessionId).add(message);
		    	}
		    	_prevLogicalPageName = ((Screenview)message).getLogicalPageName(); 
		    	
		    	if(isDuplicateLPN)
				   return false;
		     }else
		    	 getTempMessages(currentSessionId).add(message);
			 // Logged for every path that reaches here.
			 LogInternal.log("Added to queue:" + message.getJSON().toString());
		}catch(Exception e)
		{
			// Any exception during queueing is logged and reported as false.
			com.tl.uic.util.LogInternal.logException(e, "Tealeaf library error:  Trying to addMessage.");

			return false;
		}
		return true;
	}

	/**
	 * updateMessage replaces the LayoutPlaceHolder in the queue with the
	 * type 10 message payload.
	 * 
	 * @param payload ClientMessageHeader
	 * @param layout LayoutPlaceHolder
	 * @return Boolean if it was added to the queue.
	 */
	public static Boolean updateMessage(final ClientMessageHeader payload, final LayoutPlaceHolder layout){
		// Replaces a layout placeholder in place, keeping its queue position, and then may trigger
		// a flush.
		Boolean result = false;
		
		if(payload == null || layout == null)
		{
			 LogInternal.log("Unable to add type 10 for  layout is null, might have been garbage collected.",4);//simple debug
			 if(layout == null) return result;
		}
		
		// A Layout that cannot update and still has pending webview DCIDs is left out;
		// delayLayoutWebviewMatch empties that map before it calls this method.
		if(payload instanceof Layout &&
				(!((Layout)payload).getCanUpdate() && ((Layout)payload).getWebViewDCIDs().size() > 0))
			return result;

		if(getTempMessages(layout.getSessionId()) != null)
		{
			// The placeholder must still be in the queue; once flushed or removed, the payload is
			// appended further down instead.
			if (getTempMessages(layout.getSessionId()).contains(layout)) {
				final CopyOnWriteArrayList<ClientMessageHeader> cmh = getTempMessages(layout.getSessionId());
				// Locking the list keeps contains, indexOf and set consistent with updateGesture,
				// which locks the same list around its own replacement.
				synchronized(cmh){
					// A null payload removes the placeholder instead of replacing it.
					if(payload == null && cmh.contains(layout))
						getTempMessages(layout.getSessionId()).remove(layout);
					else{
						
						cmh.set(cmh.indexOf(layout), payload);
						// result is true only if the payload is now in the queue, which drives the
						// fallback append and the flush below.
						result = getTempMessages(layout.getSessionId()).contains(payload);
					}
				}
			}
		}
		
		// Fallback: the payload is appended at the end of the queue, losing its original position.
		if(result == false && payload != null){
			LogInternal.log("Did not find in queue the placeholder for type 10. Will force into queue");
			result = getTempMessages(layout.getSessionId()).add(payload);
		}
		// Schedules a flush only when the payload reached the queue and the config allows it.
		flushUpdatedPlaceHolders(result);
		
		return result;
	}
	
	/**
	 *  This private method will call the delayFlush method based on configuration value within Advanced config::
	 *  FlushUpdatedPlaceHolders
	 *  
	 * @param show whether a placeholder was updated
	 * @return Boolean whether the operation was successful or not
	 */
	private static Boolean flushUpdatedPlaceHolders(final Boolean show){
		
		// Nothing is flushed when the caller's update did not succeed.
		if(!show)
			return false;

		// Config key FlushUpdatedPlaceHolders decides whether a successful placeholder update
		// flushes the current session after the usual delay.
		if (EOCore.getConfigItemBoolean("FlushUpdatedPlaceHolders",  TealeafEOLifecycleObject.getInstance())) {
			return delayFlush(Tealeaf.getCurrentSessionId());
		}
		
		
		return false;
	}
	
	/**
	 * Returns the messages of the given session's queue that are instances of the given class.
	 * 
	 * @param sessionId String uniqueID of the Session that this all fits into
	 * @param pType Class of the messages to look for
	 * @return CopyOnWriteArrayList<ClientMessageHeader> found in the queue
	 */
	private static CopyOnWriteArrayList<ClientMessageHeader> getMessagesByType(String sessionId, Class<?> pType) {
		// Returns a separate list, so callers can change the session queue while iterating the
		// result; an unknown session gives an empty list.
		CopyOnWriteArrayList<ClientMessageHeader> arr = new CopyOnWriteArrayList<ClientMessageHeader>();
		if(_tempQueue != null && _tempQueue.containsKey(sessionId))
		{
			for(ClientMessageHeader obj : _tempQueue.get(sessionId))
			{
				if(pType.isInstance(obj))
				{
					arr.add(obj);
				}
			}
		}
		return arr;
	}

	/**
	 * Replaces every queued orientation placeholder of the current session with the new client
	 * state and patches the Layout that directly follows each one.
	 */
	public static Boolean updateOrientation(OrientationPlaceHolder oph) {
		Boolean result = false;
		try{
			// Null means the device state did not change, so placeholders stay in the queue and
			// the method returns false.
			final ClientState clientState = hasClientStateChanged();
			if(clientState != null){
				LogInternal.log("updateOrientation clientState:" + clientState.getJSON().toString());
				// Covers a call made before addMessage recorded a placeholder.
				if (lastOPH == null && oph != null){
			    	lastOPH = oph;
				}

				if (lastOPH != null) {
						// replace each orientation placeholder with the client state
						// and update the layout that follows it
						if(getTempMessages(Tealeaf.getCurrentSessionId()) != null){
							 // Iterates a snapshot of the placeholders; each is looked up again by
							 // index because the live queue may have changed since the snapshot.
							 CopyOnWriteArrayList<ClientMessageHeader> arr= getMessagesByType(Tealeaf.getCurrentSessionId(),OrientationPlaceHolder.class);
							 
							 for(ClientMessageHeader cmh : arr)
							 {
								int posToReplace = getTempMessages(Tealeaf.getCurrentSessionId()).indexOf(cmh);
								// The placeholder was already replaced or flushed.
								if(posToReplace == -1){continue;}
							
								// Every placeholder is replaced by the same ClientState object.
								getTempMessages(Tealeaf.getCurrentSessionId()).set(posToReplace, clientState);
								posToReplace++;//increment to next position
								// Copies device height, width and page orientation into the Layout
								// directly after the replaced slot, if there is one.
								if(posToReplace < getTempMessages(Tealeaf.getCurrentSessionId()).size() && getTempMessages(Tealeaf.getCurrentSessionId()).get(posToReplace) instanceof Layout)
								{
									((Layout)getTempMessages(Tealeaf.getCurrentSessionId()).get(posToReplace)).setDeviceHeight(clientState.getMobileState().getDeviceHeight());
									((Layout)getTempMessages(Tealeaf.getCurrentSessionId()).get(posToReplace)).setDeviceWidth(clientState.getMobileState().getDeviceWidth());
									((Layout)getTempMessages(Tealeaf.getCurrentSessionId()).get(posToReplace)).setOrientation(clientState.getMobileState().getPageOrientation());
								}
	
								result = getTempMessages(Tealeaf.getCurrentSessionId()).contains(clientState);
								
								// Cleared after the first replacement; later placeholders in the
								// snapshot are still replaced.
								lastOPH = null;
							 }
						}
				}else{
					// With no placeholder known, the changed client state is appended to the end
					// of the current session's queue.
					getTempMessages(Tealeaf.getCurrentSessionId()).add(clientState);
				}
			}
		}catch(Exception e)
		{
			// Exceptions are logged and result keeps whatever value it had reached.
			LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), e);
		}
		
		
		return result;
	}
	
	/**
	 * This method schedules the flushing of the messages in the _tempQueue
	 * associative array object. The call takes a delay value for a time in miliseconds. 
	 * The configuration file operation API key is; ScreenViewUnloadDelay for this value
	 * 
	 */
	public static Boolean delayFlush(final String sessionId){
		
		// Delay in milliseconds read from ScreenViewUnloadDelay; it is read again on every call.
		final int delay = EOCore.getConfigItemInt("ScreenViewUnloadDelay",  TealeafEOLifecycleObject.getInstance());

		// A zero or negative delay schedules nothing and only logs, yet the method still returns
		// true.
		if(delay > 0) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
		      	// Runs on the main thread after the delay and sends the session queue up to its
		      	// first placeholder.
		      	flushSessionId(sessionId);
			}
		},delay);	     
		}else{
			LogInternal.log("There was an issue getting value from key ScreenViewUnloadDelay TealeafAdvancedConfig.json which should not be " + delay);
		}
	
	    return true;
	}
	
	 /**
     * getTempMessages is the internal method call to create the arraylist of ClientMessageHeader
     * objects. This allows one queue for each session.
     * 
     * If sessionId exists then return its own array, otherwise create a new one.
     * 
     * @param sessionId the uniqueId of the Session ID
     * @return a CopyOnWriteArrayList<ClientMessageHeader> of the current object
     */
    private static CopyOnWriteArrayList<ClientMessageHeader>  getTempMessages(final String sessionId) {
    	// putIfAbsent means concurrent first calls for one session all end up with the same list.
    	if(_tempQueue != null  && !_tempQueue.containsKey(sessionId))
    	{
    		_tempQueue.putIfAbsent(sessionId, new CopyOnWriteArrayList<ClientMessageHeader>());
    	}

    	return _tempQueue.get(sessionId);
    }
	



	/**
	 * 
	 * This method sendMessageToEOCore sets the count of the message and posts it
	 * to the EO core, or keeps it in the pre-queue while Tealeaf is disabled.
	 * 
	 * @param sessionId String of the sessionId that the passed in property belongs to
	 * @param message ClientMessageHeader which can be any of the types as seen under MessageType
	 * @param ord OrientationObject that is passed in from the manager with the orientation data
	 * @return true if added to the queue
	 */
	private static Boolean sendMessageToEOCore(final String sessionId, final ClientMessageHeader message, final OrientationData ord) {
		
		Boolean appended = false;
		boolean isScreenView = false;
		// isScreenView is set here but not read again in this method.
		if(message instanceof MessagePlaceHolder)
		{
			isScreenView = true;
		}
		
		if(message == null) return false;
		// Messages whose type is filtered out by config are dropped before the count is stamped.
		if(!testMessageType(message,false)){return false;}
		// drop a pinch that follows a swipe, or a swipe that follows a pinch,
		// within PINCH_SWIPE_GAP of each other
		if(message instanceof Gesture) {
			Gesture g = ((Gesture)message);

			// Example: a swipe at offset 1000 then a pinch at 1300 gives |1300 - 1000| = 300,
			// under 500, so the pinch is dropped; lastGesture still becomes the pinch, so a swipe
			// at 1600 is dropped too.
			if(g.getEventInfo() != null &&  ("swipe".equals(g.getEventInfo().getTlEvent()) || "pinch".equals(g.getEventInfo().getTlEvent())) ) {
					
				if (lastGesture != null) {
					if ("pinch".equals(g.getEventInfo().getTlEvent())) {
						if ("swipe".equals(lastGesture.getEventInfo().getTlEvent()) && Math.abs(message.getOffset() - lastGesture.getOffset()) < PINCH_SWIPE_GAP){
							appended = true;
						}
					}else if ("swipe".equals(g.getEventInfo().getTlEvent())) {
						if ("pinch".equals(lastGesture.getEventInfo().getTlEvent()) && Math.abs(message.getOffset() - lastGesture.getOffset()) < PINCH_SWIPE_GAP){
							appended = true;
						}
					}
				}
					
				// Only swipe and pinch gestures update lastGesture; other gestures neither change
				// it nor get dropped.
				lastGesture = g;
					
			}
				
			// appended reused as a drop flag: true here means the gesture is discarded.
			if (appended) return false;

		}
		// count advances only on a successful post, so messages queued while disabled all carry
		// the same count.
		message.setCount(count);
		
		if(Tealeaf.isEnabled()){
			// The pre-queue is drained in order first, so earlier messages keep their order ahead
			// of this one; appended reflects only the final post.
			if(_preQueue.size() > 0)
			{
				for(ClientMessageHeader cmh: _preQueue)
				{


					appended = sendPostToEOCore(sessionId,cmh,ord);
				}
				_preQueue.clear();
			}
			appended = sendPostToEOCore(sessionId,message,ord);
		}else
		{
			// While disabled, the message is kept instead of posted.
			appended = _preQueue.add(message);
		}
		
		return appended;
	}
	
	/**
	 * Last swipe or pinch that reached sendMessageToEOCore, used for the gap check; cleared by
	 * resetCount.
	 */
	private static Gesture lastGesture = null;
	
	private static Boolean sendPostToEOCore(final String sessionId, final ClientMessageHeader message, final OrientationData ord)
	{
		// Posts through EOCore with the lifecycle object, session id and orientation data; the
		// boolean result drives logging and the counter.
		Boolean appended = EOCore.postMessage(TealeafEOLifecycleObject.getInstance(), message, sessionId, ord);  

		if(appended){
			LogInternal.log(new StringBuffer("SessionId:").append(sessionId.toString()).append(" Added:").append(message.getJSON().toString()).toString());
			// Only accepted messages advance the sequence.
			count++;
		}
		return appended;
	}

	
	/**
	 * Also clears lastGesture, so the first gesture after a reset is never dropped by the gap
	 * check.
	 */
	public static void resetCount() {
		TLFCache.count = 1;
		lastGesture = null;
	}

	/**
	 * This method is called via delayFlush() and flushes the messages of the given
	 * session up to the first placeholder that has not been updated yet.
	 * 
	 * @param sessionId String sessionId as a token for the session based data being captured by the TLFCache.
	 */
	private static void flushSessionId(String sessionId) {
		// Unknown session ids are ignored; a known one is flushed without force.
		if(_tempQueue != null  && _tempQueue.containsKey(sessionId))
		{
			TLFCache.flushTempQueueScreenview(sessionId,false);
		}
	}
	
	/**
	 * DCIDs reported for webviews, grouped by parent layout id until delayLayoutWebviewMatch
	 * applies them.
	 */
	private static ConcurrentHashMap<String,List<DCID>> _dcids = new ConcurrentHashMap<String,List<DCID>>();
	/**
	 * Layouts waiting for their webview DCIDs, keyed by layout id and removed once matched.
	 */
	private static ConcurrentHashMap<String,Layout> _layouts = new ConcurrentHashMap<String,Layout>();
	
	public static void setLayout(final Layout currentLayout) {
		// Storing before scheduling means the delayed match finds the layout on its first run.
		_layouts.put(currentLayout.getId(),currentLayout);
		delayLayoutWebviewMatch(currentLayout.getId());
	}

	 /**
     * This method schedules matching the DCIDs with the webviews of the layout in _layouts,
     * retrying until both are available. The call takes a delay value for a time in miliseconds. 
     * The configuration file operation API key is; ScreenViewUnloadDelay for this value
     * 
     */
	public static Boolean delayLayoutWebviewMatch(final String parentLayoutId){

		// Reuses ScreenViewUnloadDelay as the retry interval; a non-positive value stops matching.
		final int delay = EOCore.getConfigItemInt("ScreenViewUnloadDelay",  TealeafEOLifecycleObject.getInstance());
		
		if(delay > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					final Layout l = _layouts.get(parentLayoutId);
					final List<DCID> list = TLFCache._dcids.get(parentLayoutId);
					
					// Reschedules itself after another delay until both the layout and its DCID
					// list exist, with no retry limit.
					if(l == null || list == null)
					{
						delayLayoutWebviewMatch(parentLayoutId);
					}else
					{
						final List<DCID> dcids = list;
						// Each DCID whose webview id is still pending writes "dcid" into that
						// webview target's state and is removed from the pending map; a missing
						// dcid value writes "dcid-none".
						for (DCID dcid : dcids) {
							String dcSt = "dcid-none";
							if(dcid != null && dcid.getDcid() != null)
								dcSt = dcid.getDcid();
							
							if(dcid != null && dcid.getWebviewId() != null 
									&& l.getWebViewDCIDs().get(dcid.getWebviewId()) != null){
								((BaseTarget)l.getWebViewDCIDs().get(dcid.getWebviewId())).getCurrentState().put("dcid",dcSt);
								l.getWebViewDCIDs().remove(dcid.getWebviewId());
							}
						}
						
						// Continues only when every pending webview received its DCID; otherwise
						// the match is rescheduled and the layout stays stored.
						if(l.getWebViewDCIDs().size() <= 0)
						{

							// A layout holding only an alert control has its nested background and
							// alert Layout objects converted to JSON arrays through LayoutUtil
							// before it is queued.
							if(l.getControls().size() == 1 && "alert".equalsIgnoreCase(((BaseTarget)l.getControls().get(0)).getTlType()))
							{
								if(((BaseTarget)l.getControls().get(0)).getCurrentState() != null && 
										((BaseTarget)l.getControls().get(0)).getCurrentState().get("background") != null && 
										((BaseTarget)l.getControls().get(0)).getCurrentState().get("alert") != null)
								{
									((BaseTarget)l.getControls().get(0)).getCurrentState().put("background", LayoutUtil.getControlsJsonArray((Layout)((BaseTarget)l.getControls().get(0)).getCurrentState().get("background")));
									((BaseTarget)l.getControls().get(0)).getCurrentState().put("alert", LayoutUtil.getControlsJsonArray((Layout)((BaseTarget)l.getControls().get(0)).getCurrentState().get("alert")));
								}
							}
							
							// The DCID list is dropped before updateMessage; with the pending map
							// now empty, updateMessage no longer rejects the layout.
							_dcids.remove(parentLayoutId);
							TLFCache.updateMessage(l,l.getLayoutPlaceHolder());
							// Flushes the layout's own session, which may differ from the current
							// one.
							TLFCache.delayFlush(l.getSessionId());
							
							_layouts.remove(parentLayoutId);
							_dcids.remove(parentLayoutId);
						}
						else
						{
							delayLayoutWebviewMatch(parentLayoutId);
						}
					}
				}
			},delay);	     
		}else{
			LogInternal.log("There was an issue getting value from key ScreenViewUnloadDelay TealeafAdvancedConfig.json which should not be " + delay);
		}
		
		return true;
	}
	

	public static void setDCID(final String dcid, final String webviewId, final String parentLayoutId) {
		if(Tealeaf.isEnabled()){
			// Creates the list for a new parent layout on first use; DCIDs accumulate until
			// delayLayoutWebviewMatch consumes them.
			if(_dcids.get(parentLayoutId) == null) _dcids.put(parentLayoutId, new ArrayList<DCID>());
			
			_dcids.get(parentLayoutId).add(new DCID(dcid,webviewId,parentLayoutId));
	    }else{
	    	LogInternal.log("Tealeaf is disabled.");
	    }
	}
	
	public static List<DCID> getDCID(final String parentLayoutId) {
		if(Tealeaf.isEnabled()){
			// Returns null for an unknown layout id as well as when Tealeaf is disabled.
			return _dcids != null ?_dcids.get(parentLayoutId):null;
    	}
    	LogInternal.log("Tealeaf is disabled.");
    	return null;
	}
	
	/**
	 * This generates the current ClientState and compares it to
	 * the previous one.
	 * 
	 * @return ClientState object if it changed, null otherwise
	 * @see ClientState
	 * 
	 */
	public static synchronized ClientState hasClientStateChanged() {
		try{
			// A fresh snapshot is built on every call and compared with equals to the previous
			// one.
			ClientState currentClientState = createClientState();
			if(prevClientState == null || !prevClientState.equals(currentClientState)) {
				// Example: previous rotation 0, new rotation 1 marks the state as
				// orientationChange and captures new orientation data; a change with the same
				// rotation is returned without that event.
				if(prevClientState != null && currentOrientation != -1){
					if(currentClientState.getMobileState().getOrientation() != currentOrientation){
						currentClientState.setEvent(ORIENTATION_CHANGE);
						LogInternal.log("Orientation changed:" + currentClientState.getMobileState().getOrientation());
						currentOrientationData = EOCore.getEnvironmentalDataService().createOrientationData();
					}
				}

				// The very first client state is always treated as an orientation change.
				if(prevClientState == null && currentClientState != null)
				{
					currentClientState.setEvent(ORIENTATION_CHANGE);
					LogInternal.log("Orientation changed:" + currentClientState.getMobileState().getOrientation());
					currentOrientationData = EOCore.getEnvironmentalDataService().createOrientationData();
				}
				// The new state becomes the baseline only when it differs, so repeated calls with
				// no change keep returning null.
				prevClientState = currentClientState;
				currentOrientation = currentClientState.getMobileState().getOrientation();
				
				return prevClientState;
			}
			else {
				// the clientstate did not change. do nothing.
				return null;
			}
		}catch(Exception e)
		{
			// On exception the baseline is left as it was and null is returned.
			com.tl.uic.util.LogInternal.logException(e, "Tealeaf library error:  Trying to check hasClientStateChanged.");
		}
		return null;
	}
    	 
	/**
	* This method fetches information on the client state of the device
     *
     * @return ClientState object
     */
 	public static ClientState createClientState() {
 		// Fields stay unset when no environmental data service exists; the state is still returned
 		// with empty mobile and android parts.
 		ClientState clientState = new ClientState();
 		// create the main mobile state
 		MobileState mobileState = new MobileState();
 		// create mobile state's android state
 		AndroidState androidState = new AndroidState();
 		//	get other client state info
 		if (EOCore.getEnvironmentalDataService() != null) {
 			mobileState.setFreeStorage(EOCore.getEnvironmentalDataService().getStorage(StorageType.PHONE_FREE));

 			mobileState.setFreeMemory(EOCore.getEnvironmentalDataService().getAvailableMemory());
 			
 			if (EOCore.getEnvironmentalDataService().getBatteryReceiver() != null) {
 				mobileState.setBattery(EOCore.getEnvironmentalDataService().getBatteryReceiver().getValue());
 			}

 			// With RemoveIp on, both IPv4 and IPv6 fields receive the configured IpPlaceholder
 			// text instead of real addresses.
 			if (EOCore.getConfigItemBoolean("RemoveIp",  TealeafEOLifecycleObject.getInstance())) {
 				mobileState.setIp(EOCore.getConfigItemString("IpPlaceholder", TealeafEOLifecycleObject.getInstance()));
 				mobileState.setIpv6(EOCore.getConfigItemString("IpPlaceholder",TealeafEOLifecycleObject.getInstance()));
 			} 
 			else {
 				mobileState.setIp(EOCore.getEnvironmentalDataService().getIpAddress());
 				mobileState.setIpv6(EOCore.getEnvironmentalDataService().getIpv6Address());
 			}

 			mobileState.setCarrier(EOCore.getEnvironmentalDataService().getCarrier());
 			mobileState.setOrientation(EOCore.getEnvironmentalDataService().getRotation());
 			mobileState.setPageOrientation(EOCore.getEnvironmentalDataService().getPageOrientation());
 			mobileState.setDeviceHeight(EOCore.getEnvironmentalDataService().getDeviceHeight());
 			mobileState.setDeviceWidth(EOCore.getEnvironmentalDataService().getDeviceWidth());
 			
 			if (EOCore.getEnvironmentalDataService().getConnectionReceiver() != null) {
 				mobileState.setConnectionType(EOCore.getEnvironmentalDataService().getConnectionReceiver().getConnectionType());
 				mobileState.setNetworkReachability(EOCore.getEnvironmentalDataService().getConnectionReceiver().getNetworkReachability()); 
 			}
 			
 			androidState.setKeyboardStateType(EOCore.getEnvironmentalDataService().getKeyboardStateType());
 		}

 		//assign android to mobile
 		mobileState.setAndroidState(androidState);

 		//assigned clienstate to mobile
 		clientState.setMobileState(mobileState);

 		return clientState;
 	}

 	/**
 	 * Terminate flushes all remaining messages and resets the count.
 	 * 
 	 * @return Boolean when terminated
 	 */
	public static synchronized Boolean terminate() {
		// flush remaining messages
		flush(true);
		// After the forced flush, the sequence number and gesture history start over.
		resetCount();

		return true;
	}

	/**
	 * This method flushes the queues of all sessions. When force is true the
	 * placeholders are flushed as well.
	 * 
	 * @param force Boolean force upload or not
	 * @return Boolean if it was flushed out or not
	 */
	public static Boolean flush(final Boolean force){
		
		// Flushes each session's queue in turn.
		if(_tempQueue != null)
		{
			for(Map.Entry<String, CopyOnWriteArrayList<ClientMessageHeader>> i : _tempQueue.entrySet())
			{
				Boolean flushed = flushTempQueueScreenview(i.getKey(),force);
				// A non-forced flush stops on the first session reporting false;
				// flushTempQueueScreenview returns true on every path shown, so all sessions are
				// visited.
				if(!force && !flushed){return false;}
			}	
		}
		
		return true;
	}
	
	/**
     * This method sends the messages of the given sessionId to the EO Core and removes them from the queue.
     * Unless force is set, it stops at the first placeholder.
     *
     * @param sessionId String
     * @param force Boolean
     * @return Boolean always true
     */
    protected static Boolean flushTempQueueScreenview(final String sessionId, final Boolean force){
    	String ssid = sessionId;
    	// A null id falls back to the current session only for the id passed to EOCore; the queue
    	// lookup below still uses sessionId.
    	if(sessionId == null){ssid=Tealeaf.getCurrentSessionId();}

        if (_tempQueue !=null  && _tempQueue.get(sessionId) != null && _tempQueue.get(sessionId).size() > 0) {	
        	    
        	    // Orientation data is created once and reused until hasClientStateChanged replaces
        	    // it.
        	    if (currentOrientationData == null){
					currentOrientationData = EOCore.getEnvironmentalDataService().createOrientationData();
				}

    			List<ClientMessageHeader> itemsToRemove = new ArrayList<ClientMessageHeader>();
    			// Sends messages in queue order; without force, the first MessagePlaceHolder stops
    			// the loop. Example: [Control, placeholder, Gesture] sends only the Control; the
    			// Gesture waits until the placeholder is replaced.
    			for (final ClientMessageHeader cmh : _tempQueue.get(sessionId)) {
					if (cmh instanceof MessagePlaceHolder && !force){
						break;
					}else{
						itemsToRemove.add(cmh);

						// Each sent message is marked for removal even if EOCore refuses it or it
						// is kept in the pre-queue.
						sendMessageToEOCore(ssid, cmh, currentOrientationData);
					}
    			}
    			// Removal happens after the loop; each sent message is removed once, by its first
    			// occurrence, and messages added during the flush stay queued.
    			for (final ClientMessageHeader sent : itemsToRemove) {
    				_tempQueue.get(sessionId).remove(sent);
    			}
        }
        
        return true;
    }
    
    private static Boolean getFilterMessageTypes()
    {
    	return EOCore.getConfigItemBoolean("FilterMessageTypes", TealeafEOLifecycleObject.getInstance());
    }
    
    private static Boolean getAddMessageTypeHeader()
    {
    	return EOCore.getConfigItemBoolean("AddMessageTypeHeader", TealeafEOLifecycleObject.getInstance());
    }
    
    private static String getMessageTypes()
    {
    	return EOCore.getConfigItemString("MessageTypes", TealeafEOLifecycleObject.getInstance());
    }
    
    /*Either supply a ClientMessageHeader type object so we can query the type or return true if there is no filtering so we dont break the message builder.
    * A boolean representing is offered in the second argument as a possibility to idenfy differences between UIC messages and messages from JSBridge
    * */
    public static Boolean testMessageType(final Object message, final Boolean isFromJS)
    {
    	if(message == null) return false;
    	// Filtering applies to native messages when FilterMessageTypes is on and to bridge
    	// messages when AddMessageTypeHeader is on; otherwise everything passes.
    	if((getFilterMessageTypes() && !isFromJS) ||
    	  (getAddMessageTypeHeader()&& isFromJS)){
    		// The comma-separated MessageTypes value is parsed again only when it changes;
    		// "4,5,10" gives the set {4, 5, 10}. An entry that is not a plain integer, such as "
    		// 5", makes parseInt throw NumberFormatException to the caller.
    		if(_messageTypes == null || !_messageTypes.equals(getMessageTypes()))
        	{
        		_messageTypesSet.clear();
        		_messageTypes = getMessageTypes();
        		String[] mTypes = _messageTypes.split(",");
        		for(int ii = 0; ii < mTypes.length; ii++)
        		{
        			final Integer mtype = Integer.parseInt(mTypes[ii]);
        			final Integer m = new Integer(mtype);
        			_messageTypesSet.put(m,m);
        		}
        	}
    		if(message instanceof ClientMessageHeader)
    		{
    			// A ClientMessageHeader passes only if its type value is in the configured set.
    			if(!_messageTypesSet.containsKey(((ClientMessageHeader)message).getMessageType().getValue())){return false;}
    		}
    		else if(message instanceof String){
    			// A String passes if any type":N it contains has N in the set; a string with no
    			// match fails.
    			Matcher matcher = typePattern.matcher((String)message);
    		    while (matcher.find()){
	    			String[] toks = matcher.group().split(":");
	    			if(_messageTypesSet.containsKey(Integer.parseInt(toks[1])))
	    			{return true;}
    		    }
    			return false;
    		}
    	}
    	// Objects that are neither a header nor a String pass, as does anything when filtering is
    	// off.
    	return true;
    }
    /*A String representing all the messages held by the JSONObject is expected, to return a String containing all the messages types as exp: 4, 5, 8, 9 */
    public static String getMessageTypes(String messages)
    {
    	// Example: input with type":4, type":10 and type":4 collects {4, 10} in a sorted set,
    	// whose text "[4, 10]" becomes "4, 10" once the brackets are removed; no match returns
    	// null.
    	if(messages == null) return null;
    	
    	TreeSet types = new TreeSet();
    	Matcher matcher = typePattern.matcher(messages);
		while (matcher.find()){
		    String typeNumber = matcher.group();
			String[] toks = typeNumber.split(":");
			types.add(Integer.parseInt(toks[1]));
			
		}
		String result = null;
		if(!types.isEmpty())
		{
			result = types.toString();
			result = result.replace("[", "");
			result = result.replace("]", "");
		}
		
		return result;
    }
    
    /*A String representing all the messages held by the JSONObject is expected, to return a Boolean telling whether any message has fromWeb set to true*/
    public static Boolean testHasUICData(String messages)
    {
    	// Returns true if at least one fromWeb":true appears; null input, no match, or only false
    	// values give false.
    	if(messages == null) return false;
    	
    	TreeSet types = new TreeSet();
    	
    	Matcher matcher = fromWebPattern.matcher(messages);
		while (matcher.find()){
		    String typeNumber = matcher.group();
			String[] toks = typeNumber.split(":");
			types.add(Boolean.parseBoolean(toks[1]));
		}
		Boolean result = false;
		if(!types.isEmpty() && types.contains(true))
		{
			result = true;
		}		
		return result;
    }


	protected static Boolean updateGesture(final Gesture gest, final GesturePlaceHolder gph) {
		Boolean result = false;
		// Both arguments are required; a null one returns false without touching the queue.
		if(gest == null || gph == null)
		{
			LogInternal.log("Unable to add type 11 for  gesture is null, might have been garbage collected.");//simple debug
			return result;
		}
		
		String sessionId = gph.getSessionId();
		try{
	    	if(getTempMessages(sessionId) != null)
			{
		    	// Replaces the gesture placeholder in place under the list lock, keeping its
		    	// position in the queue.
		    	if (getTempMessages(sessionId).contains(gph)) {
		    		final CopyOnWriteArrayList<ClientMessageHeader> cmh = getTempMessages(gph.getSessionId());
		    		synchronized(cmh){
			    		// A gesture with no touches removes the placeholder and returns false, so
			    		// nothing is queued for it.
			    		if(gest == null || gest.getTouches() == null && cmh.contains(gph)){
			    			//The gesture was garbage collected remove the place holder
			    			cmh.remove(cmh.indexOf(gph));
			    			return false;}
			    		else{
					    	cmh.set(cmh.indexOf(gph), gest);//update gesture
					    	result = getTempMessages(sessionId).contains(gest);
			    		}
		    		}
		    	}
			}
	    	// When the placeholder was not replaced and screen capture is paused, the gesture is
	    	// not appended.
	    	if(!result && !Tealeaf.isCaptureScreenContentsEnabled())
	    	{
	    		LogInternal.log("Gesture not added to queue, pause is set for page.");
	    		return result;
	    	}
	    	// Fallback: the gesture is appended to the end when its placeholder was already
	    	// flushed or removed.
	    	if(gest != null && result == false){
	    		LogInternal.log("Did not find in queue the placeholder for type 11. Will force into queue");
	    		result = getTempMessages(gph.getSessionId()).add(gest);
	    	}
	    	
	    	// A successful placeholder update may flush the current session, depending on
	    	// FlushUpdatedPlaceHolders.
	    	flushUpdatedPlaceHolders(result);
	    	return result;
	    }catch(Exception e)
		{
			com.tl.uic.util.LogInternal.logException(e, "Tealeaf library error:  Trying to updateGesture.");
			// On exception the caller gets null rather than false.
			return null;
		}		
	}
	
	/**
	 * updateClick is the message payload will be added to the class model used by the 
	 * type 4 (click) messages for updating the placeholder.
	 * 
	 * @param ctrl Control  The created control object to replace the placeholder with
	 * @param cph ClickPlaceHolder
	 * @return Boolean if it was added to the queue correctly or not.
	 */
	protected static Boolean updateClick(final Control ctrl, final ClickPlaceHolder cph) {
		Boolean result = false;

		// Both arguments are required; a null one returns false without touching the queue.
		if(ctrl == null || cph == null)
		{
			LogInternal.log("Unable to add type 4 for  gesture is null, might have been garbage collected.");//simple debug
			return result;
		}
		final String sessionId = cph.getSessionId();
		try{
			// Only acts when the click placeholder is still queued in its own session.
			if(getTempMessages(cph.getSessionId()) != null && getTempMessages(sessionId).contains(cph) ) 
			{
				// A control without a target removes the placeholder, so the click never reaches
				// the queue.
				if (ctrl == null || ctrl.getTarget() == null){
					//The click was removed due to page clean up, do not add
					getTempMessages(sessionId).remove(cph);
				}else
				{
					final CopyOnWriteArrayList<ClientMessageHeader> cmh = getTempMessages(cph.getSessionId());
					
					synchronized(cmh){
						// Replaces the placeholder in place, keeping the click's position ahead of
						// later messages.
						cmh.set(cmh.indexOf(cph),ctrl);
					}
					result = getTempMessages(cph.getSessionId()).contains(ctrl);
				}
			}
			
			// While screen capture is paused this returns false, even if the placeholder was
			// already replaced above, and flushUpdatedPlaceHolders is not called.
			if(!Tealeaf.isCaptureScreenContentsEnabled())
			{
				LogInternal.log("Click not added to queue, pause is set for page.");
				return false;
			}
			// Fallback: a control with a target is appended to the end when its placeholder was no
			// longer queued.
			if(ctrl != null && ctrl.getTarget() != null && result == false){
				LogInternal.log("Did not find in queue the placeholder for type 4. Will force into queue");
				result = getTempMessages(cph.getSessionId()).add(ctrl);
			}
			
			// A successful replacement or append may flush the current session, depending on
			// FlushUpdatedPlaceHolders.
			flushUpdatedPlaceHolders(result);
			
			return result;
		}catch(Exception e)
		{
			com.tl.uic.util.LogInternal.logException(e, "Tealeaf library error:  Trying to updateClick.");
			// On exception the caller gets null rather than false.
			return null;
		}		
	}
}
