/*
 * Downloads or reloads an XML configuration document and turns selected elements into public maps
 * and lists. Text passed to DataUpdated is first written to mobileconfig.xml in the app cache
 * directory, then parsed; reInitFromCache reads that file back and parses it without the network.
 * parse walks the document once with an XmlPullParser, copies every attribute of each recognised
 * element into a new HashMap and hands it to itemParsed, which stores it in a field chosen by tag
 * name. A platform element sets a context for the elements inside it, and those for another
 * platform are dropped. After each parse the listener, if set, receives this processor and the raw
 * text.
 */
package com.tp52.superseries.leaderboard;

import static com.tp52.superseries.leaderboard.ConfigConstants.*;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.tp52.superseries.data.AsyncURLDownloader;
import com.tp52.superseries.data.URLAPIProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fields are filled only by parse, on whichever thread calls DataUpdated or reInitFromCache,
 * before apiProcesserFinished is called.
 */
public class ConfigDataProcessor extends URLAPIProcessor
{
	
	//////////
	
	// BEHAVIOUR
	
	// two modes, 1) downloading the config from a URL
	//						2) using the cached XML to reinitialise
	//  because of async behaviour, results are notified to the listener;
	//		downloading at construction is optional
	//
	// Once init'd it can be re-initialised from the local cache copy,
	//  or forced with a new call to loadData
	//
	///////
	
	private ArrayList<String> tags;
	
	/**
	 * List fields are created in the constructor, emptied at the start of every parse and then
	 * appended to. Single-valued fields are replaced, so the last matching element wins. A field
	 * stays null if its element never appears.
	 */
	public HashMap<String, String> mainHeadings;
	public HashMap<String, String> newsTickerConfig;
	public HashMap<String, String> lvClockData;
	
	/**
	 * Stays null until the first histevent of a parse and is set back to null at every parse
	 * start, so readers must check for null, not for emptiness.
	 */
	public ArrayList<HashMap<String, String>> historicRacesArray;
	/**
	 * The map of the last histevent kept; the same object is the final element of
	 * historicRacesArray.
	 */
	public HashMap<String, String> historicRaces;
	
	public HashMap<String, String> event;				// LIVE EVENT
	public HashMap<String, String> liveStreams;	// LIVE STREAMS
	
	/**
	 * One Schedule per schedulegroup in document order; a group's scheduleEntries list is created
	 * lazily and stays null if the group has no entries.
	 */
	public ArrayList<Schedule> liveSchedule;
	public ArrayList<HashMap<String, String>> audioStreams;
	public ArrayList<HashMap<String, String>> schedulePageEntries;

	/**
	 * Keyed by the version tag string itself. parse does not clear it, so a key keeps its map from
	 * an earlier parse until a new element with that tag replaces it.
	 */
	public HashMap<String, HashMap<String, String>> versionInfo;
	
	public HashMap<String, String> mapData;
	public HashMap<String, String> matchRacingResults;
	
	public ArrayList<HashMap<String, String>> resultsLiveLineConfig;
	public ArrayList<HashMap<String, String>> resultPages; // for results page
	public ArrayList<HashMap<String, String>> liveVideoStreams;
	
	public ArrayList<HashMap<String, String>> teamInfo;
	
	public HashMap<String, String> newsFeeds;
	public HashMap<String, String> videoFeeds;
	public HashMap<String, String> frontpageVideo;
	
	public HashMap<String, String> virtualEyeConnection;
	public HashMap<String, String> shopData;
	
	public HashMap<String, String> schedulePage;
	public HashMap<String, String> liveResultsConfig;
	
	public HashMap<String, String> acSocial;
	
	public ArrayList<String> disabledFeatures;
	
	/**
	 * Non-null only between a platform start tag and a platform end tag. Any platform end tag
	 * resets it, so with nested platform elements the outer context is gone once the inner one
	 * closes.
	 */
	private String _currentPlatformContext;

	/**
	 * Compared against the lowercased type attribute, so only a lowercase value here can ever
	 * match.
	 */
	private String mPlatform;
	private Context mContext;
	
	/**
	 * inDownloadNow is unboxed, so a null argument throws NullPointerException; with false,
	 * nothing is fetched until loadData or reInitFromCache is called.
	 */
	public ConfigDataProcessor(URLAPIProcessorListener inListener, String inUrl, String inPlatform, Boolean inDownloadNow, Context c)
	{
		super(inListener);
		mPlatform = inPlatform;
		mContext = c;
		// Element names that parse turns into maps. Other elements are skipped but not their
		// children, so a recognised element nested inside an unknown one is still picked up.
		tags = new ArrayList<String>();
		tags.add(CONFIG_HISTEVENT_ELEMENT_TAG);
		tags.add(CONFIG_LIVEEVENT_ELEMENT_TAG);
		tags.add(CONFIG_SCHEDULEGROUP_ELEMENT_TAG);
		tags.add(CONFIG_SCHEDULEENTRY_ELEMENT_TAG);
		tags.add(CONFIG_LVCLOCK_ELEMENT_TAG);
		tags.add(CONFIG_MAINHEADING_ELEMENT_TAG);
		tags.add(CONFIG_LIVESTREAMS_ELEMENT_TAG);
		tags.add(CONFIG_AUDIOSTREAM_ELEMENT_TAG);
		tags.add(CONFIG_FRONTPAGEVIDEO_ELEMENT_TAG);
		tags.add(CONFIG_EVENTMAP_ELEMENT_TAG);
		tags.add(CONFIG_MATCHRACINGRESULTS_ELEMENT_TAG);
		tags.add(CONFIG_RESULTS_LIVELINE_ELEMENT_TAG);
		tags.add(CONFIG_SCHEDULEPAGE_ELEMENT_TAG);
		tags.add(CONFIG_SCHEDULEPAGEENTRY_ELEMENT_TAG);
		tags.add(CONFIG_NEWSTICKER_ELEMENT_TAG);
		tags.add(CONFIG_IPHONEVERSION_TAG);
		tags.add(CONFIG_IPADVERSION_TAG);
		tags.add(CONFIG_ANDROIDVERSION_TAG);
		tags.add(CONFIG_TEAMINFO_ELEMENT_TAG);
		tags.add(CONFIG_NEWS_ELEMENT_TAG);
		tags.add(CONFIG_VIRTUALEYE_ELEMENT_TAG);
		tags.add(CONFIG_VIDEO_ELEMENT_TAG);
		tags.add(CONFIG_SHOP_ELEMENT_TAG);
		tags.add(CONFIG_LIVERESULTS_TAG);
		tags.add(CONFIG_LIVEVIDEO_ELEMENT_TAG);
		tags.add(CONFIG_ACSOCIAL_TAG);
		tags.add(CONFIG_LIVESTREAMS_ELEMENT_TAG);
		tags.add(CONFIG_RESULTSPAGE_ELEMENT_TAG);
		tags.add(CONFIG_DISABLEDFEATURES_TAG);
		
		// The lists are created once and only cleared by parse, so a reference held elsewhere sees
		// the current contents after a reparse.
		liveSchedule = new ArrayList<Schedule>();
		audioStreams = new ArrayList<HashMap<String, String>>();
		schedulePageEntries = new ArrayList<HashMap<String, String>>();
		versionInfo = new HashMap<String, HashMap<String, String>>();

		teamInfo = new ArrayList<HashMap<String, String>>();
		resultsLiveLineConfig = new ArrayList<HashMap<String, String>>();
		resultPages = new ArrayList<HashMap<String, String>>();
      	liveVideoStreams = new ArrayList<HashMap<String, String>>();
      	disabledFeatures = new ArrayList<String>();
      	
		if(inDownloadNow)
		{
			asyncDownloader = new AsyncURLDownloader(this);
			// The request completes asynchronously, so the public fields are still empty or null
			// when the constructor returns.
			asyncDownloader.startAsyncDataRequest(inUrl, 10, false);
		}
	}

	
	/**
	 * Each call replaces asyncDownloader with a new downloader for the given URL.
	 */
	public void loadData(String inUrl)
	{
	
		asyncDownloader = new AsyncURLDownloader(this);
		asyncDownloader.startAsyncDataRequest(inUrl, 10, false);
		
	}
	
	/**
	 * The cache file is written before parsing, so it holds the latest text even if parsing later
	 * throws; a failed write is only logged, and parsing still runs.
	 */
	@Override
	public void DataUpdated(String data)
	{
		
		// Write a file out
		
		File cacheFile = new File(mContext.getCacheDir(), "mobileconfig.xml");
		
		try {
		   BufferedWriter bos = new BufferedWriter(new FileWriter(cacheFile));
		   bos.write(data);
		   bos.flush();
		   bos.close();
		}
		catch (IOException e) {
		   Log.i("AC", "Could not write file to disk");
		}
		
		parseAndUpdateListeners(data);
	}
	
	// Load data from the local cache of file
	// If no default file, do nothing
	public void reInitFromCache()
	{
		
		Log.i("AC", "Reiniting");
		
		File cacheFile = new File(mContext.getCacheDir(), "mobileconfig.xml");
		
		// A missing file makes FileReader throw FileNotFoundException, an IOException, so the
		// failure is logged and the listener is not called.
		try (BufferedReader br = new BufferedReader(new FileReader(cacheFile))) {
		   String line;

		   String data = "";
		   while ((line = br.readLine()) != null) {
		   	// readLine drops line ends and nothing is put back. If '<shop' ends one line and
		   	// 'url=...' starts the next, they join as '<shopurl=...', which no longer parses as a
		   	// shop element.
		   	data += line;
		   }
		   Log.i("AC", data);
		   
		   parseAndUpdateListeners(data);
		}
		catch (IOException e) {
		   Log.i("AC", "Could not read file from disk");
		}
		
	}
	
	private void parseAndUpdateListeners(String data)
	{
		// parse catches its own XML and IO errors, so the listener is called even when only part
		// of the document was read.
		parse( data );
		if (mListener != null) {
			mListener.apiProcesserFinished(this, data);
		}
	}
	
	private void parse(String xml) 
	{
		// A config parsed again replaces the list entries of the one before.
		liveSchedule.clear();
		audioStreams.clear();
		schedulePageEntries.clear();
		teamInfo.clear();
		resultsLiveLineConfig.clear();
		resultPages.clear();
		liveVideoStreams.clear();
		disabledFeatures.clear();
		// Set to null rather than cleared, because itemParsed creates the list on the first
		// histevent.
		historicRacesArray = null;
		// Create the pull parser
	   XmlPullParser xpp = Xml.newPullParser();
	   try {
			xpp.setInput(new StringReader(xml));
			// With namespace processing off, getName returns the name as written, prefix included,
			// so a prefixed element matches no tag here.
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		   	// Flat hierarchy of tags, we will use the dictionary for the rest of the structure
		   	
			HashMap<String, String> currentItem = null; 

	        int eventType;
			try {
				eventType = xpp.getEventType();
						
		        while (eventType != XmlPullParser.END_DOCUMENT) 
		        {
		        	if(eventType == XmlPullParser.START_TAG) 
		        	{
			           String elementStartTag = xpp.getName();
			           
			           // Nesting is ignored apart from the platform context: a recognised element
			           // is taken wherever it appears.
			           if(tags.contains(elementStartTag) || elementStartTag.equals(CONFIG_PLATFORM_ELEMENT_TAG) )
			           {
			           	// Each element gets its own map, which the field it is stored in then
			           	// holds; later elements never write into it.
			           	currentItem = new HashMap<String,String>();
			            for (int i = 0; i < xpp.getAttributeCount(); i++)
							{
								String attr = xpp.getAttributeName(i);
						    String value = xpp.getAttributeValue(i);
							 
						    currentItem.put(attr, value);
							}
							   	
	            if (elementStartTag.equals(CONFIG_PLATFORM_ELEMENT_TAG))
	            {
	             	// remember which platform the enclosed items target
	             _currentPlatformContext = currentItem.get(CONFIG_PLATFORM_TYPE);
	            } else {
	            		itemParsed(elementStartTag, currentItem);
	            }
	          }   
							   
					} else if(eventType == XmlPullParser.END_TAG)
					{
	        	String elementEndTag = xpp.getName();
	        	// Only the platform end tag matters, since every other item was already stored at
	        	// its start tag.
	        	if (elementEndTag.equals(CONFIG_PLATFORM_ELEMENT_TAG))
	        	{
	        		_currentPlatformContext = null;
	        	}
					}
		        
		        // Text, comments and other events are passed over; only start and end tags are
		        // acted on.
		        eventType = xpp.next();
		        
		   	}
			} catch (IOException e) {
			// An IO error ends the walk where it happened. Items stored before it remain, and
			// single-valued fields not reached keep their values from the previous parse.
			e.printStackTrace();
			}
   } catch (XmlPullParserException e) {
		e.printStackTrace();
	} 
  }
	
 /**
  * For example, with mPlatform "android", an element inside <platform type="Android"> is kept, one
  * inside type="ios" returns here, and one outside any platform element is kept because the
  * context is null.
  */
 private void itemParsed(String type, HashMap<String,String> dataItem)
 {
 		 // First discard any that are not targeting THIS platform
 		 if( (_currentPlatformContext != null) && !(_currentPlatformContext.toLowerCase().equals(mPlatform))) {
 		 	return;
 		 }
 		 
 		 if(type.equals(CONFIG_MAINHEADING_ELEMENT_TAG))
 		 {
 		 	mainHeadings = dataItem;
 		 }
 		 else if(type.equals(CONFIG_NEWSTICKER_ELEMENT_TAG))
 		 {
 		 	newsTickerConfig = dataItem;
 		 }
 		 else if(type.equals(CONFIG_FRONTPAGEVIDEO_ELEMENT_TAG))
 		 {
 		 	frontpageVideo = dataItem;
 		 }
 		 else if(type.equals(CONFIG_HISTEVENT_ELEMENT_TAG))
 		 {
 		 	historicRaces = dataItem;
 			
 			if(historicRacesArray == null)
 			{
 				historicRacesArray = new ArrayList<HashMap<String, String>>();
 			}
 			historicRacesArray.add(historicRaces);
 		 }
 		 else if (type.equals(CONFIG_LIVEEVENT_ELEMENT_TAG))
 		 {
 		 	event = dataItem;
 		 }
 		 else if (type.equals(CONFIG_LIVESTREAMS_ELEMENT_TAG))
 		 {
 		 	liveStreams = dataItem;
 		 }
 		 else if (type.equals(CONFIG_SCHEDULEGROUP_ELEMENT_TAG))
 		 {
 		 	Schedule schedule = new Schedule();
 		 	schedule.scheduleGroup = dataItem;
 		 	liveSchedule.add(schedule);
 		 }
 		 else if (type.equals(CONFIG_SCHEDULEENTRY_ELEMENT_TAG))
 		 {
 		 	// pos is -1 when no schedulegroup has been seen in this parse, and such an entry is
 		 	// dropped. Otherwise it joins the last group, so group, entry, group, entry gives each
 		 	// group one entry.
 		 	int pos = liveSchedule.size() - 1;
 		 	// entries belong to the most recent group, if any
 		 	Schedule group = pos >= 0 ? liveSchedule.get(pos) : null;
 		 	if(group != null) {
 		 		if(group.scheduleEntries == null)
 		 		{
 		 			group.scheduleEntries = new ArrayList<HashMap<String, String>>();
 		 		}
 		 	group.scheduleEntries.add(dataItem);
 		 	}

 		 }
 		 else if (type.equals(CONFIG_LVCLOCK_ELEMENT_TAG))
 		 {
 		 	lvClockData = dataItem;
 		 }
 		 else if (type.equals(CONFIG_AUDIOSTREAM_ELEMENT_TAG))
 		 {
 		 	audioStreams.add(dataItem);
 		 }
 		 else if (type.equals(CONFIG_EVENTMAP_ELEMENT_TAG))
 		 {
 		 	mapData = dataItem;
 		 }
 		 else if (type.equals(CONFIG_MATCHRACINGRESULTS_ELEMENT_TAG))
 		 {
 		 	matchRacingResults = dataItem;
 		 }
 		 else if (type.equals(CONFIG_RESULTS_LIVELINE_ELEMENT_TAG))
 		 {
 		 	resultsLiveLineConfig.add(dataItem);
 		 }
 		 else if (type.equals(CONFIG_SCHEDULEPAGE_ELEMENT_TAG))
 		 {
 		 	schedulePage = dataItem;
 		 }
 		 else if (type.equals(CONFIG_SCHEDULEPAGEENTRY_ELEMENT_TAG))
 		 {
 		 	schedulePageEntries.add(dataItem);
 		 }
 		 else if (type.equals(CONFIG_IPHONEVERSION_TAG))
 		 {
 		 	versionInfo.put(CONFIG_IPHONEVERSION_TAG, dataItem);
 		 }
 		 else if (type.equals(CONFIG_IPADVERSION_TAG))
 		 {
 		 	versionInfo.put(CONFIG_IPADVERSION_TAG, dataItem);
 		 }
 		 else if (type.equals(CONFIG_ANDROIDVERSION_TAG))
 		 {
 		 	versionInfo.put(CONFIG_ANDROIDVERSION_TAG, dataItem);
 		 }
 		 else if (type.equals(CONFIG_TEAMINFO_ELEMENT_TAG))
 		 {
 		 	teamInfo.add(dataItem);
 		 }
 		 else if (type.equals(CONFIG_NEWS_ELEMENT_TAG))
 		 {
 		 	newsFeeds = dataItem;
 		 }
 		 else if (type.equals(CONFIG_VIRTUALEYE_ELEMENT_TAG))
 		 {
 		 	virtualEyeConnection = dataItem;
 		 } 
 		 else if (type.equals(CONFIG_VIDEO_ELEMENT_TAG))
 		 {
 		 	videoFeeds = dataItem;
 		 } 
 		 else if (type.equals(CONFIG_SHOP_ELEMENT_TAG))
 		 {
 		 	shopData = dataItem;
 		 }
 		 else if (type.equals(CONFIG_LIVERESULTS_TAG))
 		 {
 		 	liveResultsConfig = dataItem;
 		 }
 		 else if (type.equals(CONFIG_RESULTSPAGE_ELEMENT_TAG))
 		 {
 		 	resultPages.add(dataItem);
 		 }
  	 else if (type.equals(CONFIG_LIVEVIDEO_ELEMENT_TAG))
 		 {
   	 	liveVideoStreams.add(dataItem);
 		 }
  	 else if (type.equals(CONFIG_ACSOCIAL_TAG))
 		 {
   	 	acSocial = dataItem;
 		 }
  	 else if (type.equals(CONFIG_DISABLEDFEATURES_TAG)) {
  	 		// The features attribute must be present. A null body makes split throw
  	 		// NullPointerException, which neither catch in parse handles, so it reaches the caller
  	 		// after the earlier items are stored.
  	 		String body = dataItem.get(CONFIG_DISABLEDFEATURES_ATTR_FEATURES);
  	 		String[] featureNames = body.split(",");
  	 		
  	 		// For example, "a, b ,,c" splits into "a", " b ", "", "c" and adds "a", "b", "", "c".
  	 		// Several disabled_features elements accumulate, and repeats are kept.
  	 		for(String featureName : featureNames) {
  	 			String trimmed = featureName.trim();
  	 			disabledFeatures.add(trimmed);
  	 		}
  	 		
  	 }
 
 }
}
