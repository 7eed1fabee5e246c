/*
 * Names the XML elements and attributes of the configuration document that ConfigDataProcessor
 * reads. Each *_ELEMENT_TAG or *_TAG value is compared case-sensitively with a start-tag name.
 * Each *_ATTR_ value is an attribute name, so it is also a key in the HashMap built from that
 * element's attributes. Several attribute constants share one string, such as "name", "eventid",
 * "timezone", "image_url" and "id". That causes no clash, because every element gets its own map.
 * Values always stay as attribute text: nothing in the parser converts them to numbers, booleans
 * or dates.
 */
package com.tp52.superseries.leaderboard;

/**
 * Holds only static final String constants, which ConfigDataProcessor imports statically.
 */
public class ConfigConstants {
	/* General */
	
	public static final String CONFIG_PLATFORM_ELEMENT_TAG			= "platform";
	/**
	 * Attribute of the platform element, which the parser matches by direct comparison rather than
	 * through its tag list. The value is lowercased and compared with the processor's platform,
	 * and elements inside a non-matching platform element are dropped. For example, type="Android"
	 * matches a processor built with "android" but not one built with "Android".
	 */
	public static final String CONFIG_PLATFORM_TYPE 					= "type";
	
	/* Historical */
	
	public static final String CONFIG_HISTEVENT_ELEMENT_TAG = "histevent";
	/**
	 * Each histevent element becomes its own map appended to historicRacesArray, so these keys are
	 * read per historic entry.
	 */
	public static final String CONFIG_HISTEVENT_ATTR_NAME		= "name";
	/**
	 * Same text as CONFIG_LIVEEVENT_ATTR_EVENTID; the two live in separate maps, historic entries
	 * versus the single live event.
	 */
	public static final String CONFIG_HISTEVENT_ATTR_EVENTID = "eventid";
	/**
	 * Kept as the raw attribute text; no boolean parsing happens while the config is read.
	 */
	public static final String CONFIG_HISTEVENT_ATTR_ENABLED = "enabled";
	
	/* Main Heading */
	
	public static final String CONFIG_MAINHEADING_ELEMENT_TAG = "mainheading";
	/**
	 * Only the last mainheading element kept survives, so these three keys are read from that
	 * single map.
	 */
	public static final String CONFIG_MAINHEADING_ATTR_MAINTEXT = "maintext";
	public static final String CONFIG_MAINHEADING_ATTR_SUBHEADING1 = "subheading1";
	public static final String CONFIG_MAINHEADING_ATTR_SUBHEADING2 = "subheading2";
	
	/* Live event attributes */
	
	public static final String CONFIG_LIVEEVENT_ELEMENT_TAG = "liveevent";
	public static final String CONFIG_LIVEEVENT_ATTR_EVENTID = "eventid";
	public static final String CONFIG_LIVEEVENT_ATTR_NAME		= "name";
	
	public static final String CONFIG_VEEVENT_VALUE_NAME_AC = "AC";
	public static final String CONFIG_VEEVENT_VALUE_NAME_LV = "LV";
	
	
	/* VirtualEye connection attributes */
	
	public static final String CONFIG_VIRTUALEYE_ELEMENT_TAG = "virtualeye";
	/**
	 * Host and port, port included, are both stored as strings in virtualEyeConnection.
	 */
	public static final String CONFIG_VIRTUALEYE_ATTR_HOST = "host";
	public static final String CONFIG_VIRTUALEYE_ATTR_PORT = "port";
	
	/* Virtual Eye Support videos attributes */
	
	public static final String CONFIG_VIDEO_ELEMENT_TAG = "video";
	public static final String CONFIG_VIDEO_ATTR_FEATUREVIDEOPLAYLIST = "featuredvideoplaylist";
	public static final String CONFIG_VIDEO_ATTR_YOUTUBEACCOUNT = "youtubeaccount";
	
	/* LV clock */
	
	public static final String CONFIG_LVCLOCK_ELEMENT_TAG				= "lvclock";
	/**
	 * The lvclock, schedulegroup and scheduleentry elements each carry their own format and
	 * timezone keys, each in its own map, so one element's value never fills in another's.
	 */
	public static final String CONFIG_LVCLOCK_ATTR_TITLETEXT 		= "titletext";
	public static final String CONFIG_LVCLOCK_ATTR_DATEFORMAT 	= "dateformat";
	public static final String CONFIG_LVCLOCK_ATTR_TIMEZONE 		= "timezone";
	public static final String CONFIG_LVCLOCK_ATTR_STARTTIME 		= "starttime";
	
	/* Schedule entry group */
	
	public static final String CONFIG_SCHEDULEGROUP_ELEMENT_TAG 	= "schedulegroup";
	/**
	 * Each schedulegroup element starts a new Schedule whose scheduleGroup map holds these keys;
	 * scheduleentry elements that follow attach to it.
	 */
	public static final String CONFIG_SCHEDULEGROUP_ATTR_DATEFORMAT = "dateformat";
	public static final String CONFIG_SCHEDULEGROUP_ATTR_TITLE 			= "title";
	public static final String CONFIG_SCHEDULEGROUP_ATTR_TIMEZONE 	= "timezone";
	public static final String CONFIG_SCHEDULEGROUP_ATTR_DATE 			= "date";
	
	/* Schedule entry */
	
	public static final String CONFIG_SCHEDULEENTRY_ELEMENT_TAG	 			= "scheduleentry";
	/**
	 * Entry start and end times are read with the entry's own datetimeformat key, not the group's
	 * dateformat.
	 */
	public static final String CONFIG_SCHEDULEENTRY_ATTR_DATETIMESTART 	= "datetimestart";
	public static final String CONFIG_SCHEDULEENTRY_ATTR_DATETIMEEND 		= "datetimeend";
	public static final String CONFIG_SCHEDULEENTRY_ATTR_DATETIMEFMT 		= "datetimeformat";
	public static final String CONFIG_SCHEDULEENTRY_ATTR_TEXT 					= "text";
	public static final String CONFIG_SCHEDULEENTRY_ATTR_TIMEZONE 			= "timezone";
	
	/* Live Stream section */
	
	public static final String CONFIG_LIVESTREAMS_ELEMENT_TAG 	= "livestreams";
	/**
	 * Stored in liveStreams; a later livestreams element replaces the whole map.
	 */
	public static final String CONFIG_LIVESTREAMS_ATTR_PREFIX 	= "urlprefix";
	
	/* Schedule page entry */
	
	public static final String CONFIG_SCHEDULEPAGEENTRY_ELEMENT_TAG	= "schedule_page_entry";
	/**
	 * schedule_page_entry elements are appended in document order, and schedule_page keeps only
	 * the last one.
	 */
	public static final String CONFIG_SCHEDULEPAGEENTRY_ATTR_IMAGEURL	= "image_url";
	public static final String CONFIG_SCHEDULEPAGEENTRY_ATTR_BUTTONTXT	= "button_text";
	
	/* Schedule page */
	
	public static final String CONFIG_SCHEDULEPAGE_ELEMENT_TAG	= "schedule_page";
	public static final String CONFIG_SCHEDULEPAGE_ATTR_TITLE		= "title";
	public static final String CONFIG_SCHEDULEPAGE_ATTR_IMAGEURL = "image_url";
	
	/* News ticker tag/attribute values */
	
	public static final String CONFIG_NEWSTICKER_ELEMENT_TAG				= "newsticker";
	/**
	 * All four ticker settings are kept as text in newsTickerConfig; the parser applies no range
	 * check or unit.
	 */
	public static final String CONFIG_NEWSTICKER_ATTR_URL 							= "url";
	public static final String CONFIG_NEWSTICKER_ATTR_SCROLL_SPEED 			= "scrollspeed";
	public static final String CONFIG_NEWSTICKER_ATTR_MAXITEMS 					= "max_items";
	public static final String CONFIG_NEWSTICKER_ATTR_POLLFREQ 					= "pollfreq_secs";
	
	/* Audio stream */
	
	public static final String CONFIG_AUDIOSTREAM_CONST_COMMENTARY		= "commentary";
	/**
	 * Each audiostream element is appended to audioStreams, so several streams with different id
	 * and type values can coexist.
	 */
	public static final String CONFIG_AUDIOSTREAM_ELEMENT_TAG				= "audiostream";
	public static final String CONFIG_AUDIOSTREAM_ATTR_TYPE					= "type";
	public static final String CONFIG_AUDIOSTREAM_ATTR_URL					= "url";
	public static final String CONFIG_AUDIOSTREAM_ATTR_ID						= "id";
	
	/* Event Map */
	
	public static final String CONFIG_EVENTMAP_ELEMENT_TAG					= "event_map";
	/**
	 * The event map keeps three URLs from one element; a later event_map replaces them all.
	 */
	public static final String CONFIG_EVENTMAP_ATTR_MAPURL					= "map_url";
	public static final String CONFIG_EVENTMAP_ATTR_MAPVILLAGEURL		= "map_village_imageurl";
	public static final String CONFIG_EVENTMAP_ATTR_MAPPARKURL			= "map_park_imageurl";
	
	/* Match Racing Results */
	
	public static final String CONFIG_MATCHRACINGRESULTS_ELEMENT_TAG	= "matchracingresults";
	/**
	 * The constant is named URL, yet the attribute text is image_url, the same string the schedule
	 * page elements use.
	 */
	public static final String CONFIG_MATCHRACINGRESULTS_ATTR_URL			= "image_url";

	/* Team Results */
	
    public static final String CONFIG_RESULTS_LIVELINE_ELEMENT_TAG = "results_liveline";
    /**
     * Every results_liveline element is appended, so several JSON file URLs can be listed.
     */
    public static final String CONFIG_RESULTS_LIVELINE_ATTR_JSONFILEURL = "jsonfile_url";
	
	/* News */
	
	public static final String CONFIG_NEWS_ELEMENT_TAG				= "news";
	/**
	 * Both feed URLs come from the same news element and are stored together in newsFeeds.
	 */
	public static final String CONFIG_NEWS_ATTR_RSSURL 		= "rssurl";
	public static final String CONFIG_NEWS_ATTR_JSONURL 		= "jsonurl";

	/* Version */
	
	public static final String CONFIG_IPHONEVERSION_TAG 			= "iphone_version";
	/**
	 * Each of the three version tag strings is also the key under which its attribute map is
	 * stored in versionInfo.
	 */
	public static final String CONFIG_IPADVERSION_TAG 				= "ipad_version";
	public static final String CONFIG_ANDROIDVERSION_TAG 			= "android_version";
	/**
	 * Versions stay strings; no comparison of min and max happens during parsing.
	 */
	public static final String CONFIG_VERSION_ATTR_MINVERSION = "min_version";
	public static final String CONFIG_VERSION_ATTR_MAXVERSION = "max_version";
	public static final String CONFIG_VERSION_ATTR_APPSTOREURL= "appstore_url";
	
	
	/* Team Information */
	
	public static final String CONFIG_TEAMINFO_ELEMENT_TAG			= "teaminfo";
	/**
	 * Each teaminfo element is appended to teamInfo; colour, team_id and the other keys stay as
	 * written.
	 */
	public static final String CONFIG_TEAMINFO_ATTR_NAME 	 		= "name";
	public static final String CONFIG_TEAMINFO_ATTR_ABR 				= "abr";
	public static final String CONFIG_TEAMINFO_ATTR_ENTRANTTYPE = "entranttype";
	public static final String CONFIG_TEAMINFO_ATTR_COLOUR 			= "colour";
	public static final String CONFIG_TEAMINFO_ATTR_TEAMID 			= "team_id";
	public static final String CONFIG_TEAMINFO_ATTR_SKIPPER 		= "skipper";
	public static final String CONFIG_TEAMINFO_ATTR_WEBPAGE 		= "webpage";
	
	
	/* Frontpage Video */
	
	public static final String CONFIG_FRONTPAGEVIDEO_ELEMENT_TAG			= "frontpagevideo";
	/**
	 * Only the last frontpagevideo element kept is stored, with its video URL, title and playlist
	 * feed URL.
	 */
	public static final String CONFIG_FRONTPAGEVIDEO_ATTR_VIDEO_URL 	= "video_url";
	public static final String CONFIG_FRONTPAGEVIDEO_ATTR_VIDEO_TITLE = "title";
	public static final String CONFIG_FRONTPAGEVIDEO_ATTR_PLAYLISTFEED_URL 	= "playlistfeed_url";
	
	
	/* Shopping */
	
	public static final String CONFIG_SHOP_ELEMENT_TAG	 = "shop";
	/**
	 * shopData keeps only this one key unless the element carries other attributes, which are
	 * copied too.
	 */
	public static final String CONFIG_SHOP_ATTR_URL 		 = "url";
	
	/* Live results */
	
	public static final String CONFIG_LIVERESULTS_TAG = "liveresults";
	/**
	 * All four keys come from a single liveresults element stored as liveResultsConfig.
	 */
	public static final String CONFIG_LIVERESULTS_ATTR_LIVETITLE = "livetitletxt";
	public static final String CONFIG_LIVERESULTS_ATTR_REPLAYTITLE = "replaytitletxt";
	public static final String CONFIG_LIVERESULTS_ATTR_REPLAYFILEURL = "replayfileurl";
	public static final String CONFIG_LIVERESULTS_ATTR_MATCHINFOFILE = "matchinfofile";
	
	/* Results page */
	
	public static final String CONFIG_RESULTSPAGE_ELEMENT_TAG	 							= "results_page";
	/**
	 * Mixed-case names such as fleetEventID must match the XML exactly, since attribute names are
	 * copied and looked up as written.
	 */
	public static final String CONFIG_RESULTSPAGE_ATTR_ID 			 							= "id";
	public static final String CONFIG_RESULTSPAGE_ATTR_FLEETEVENTID 	 	 				= "fleetEventID";
	public static final String CONFIG_RESULTSPAGE_ATTR_REGATTAID 			 				= "regattaID";
	public static final String CONFIG_RESULTSPAGE_ATTR_MATCHEVENTID			 				= "matchEventID";
	public static final String CONFIG_RESULTSPAGE_ATTR_EVENT_TITLE			 				= "event_title";
	
	/* Live video stream */
	
	public static final String CONFIG_LIVEVIDEO_ELEMENT_TAG		= "livevideo";
	/**
	 * Each livevideo element is appended to liveVideoStreams, with id telling the streams apart.
	 */
	public static final String CONFIG_LIVEVIDEO_ATTR_VIDEO_YOUTUBEID		= "live_youtubeid";
	public static final String CONFIG_LIVEVIDEO_ATTR_HLSVIDEO					= "live_hls_url";
	public static final String CONFIG_LIVEVIDEO_ATTR_DESCRIPTION			= "live_description";
	public static final String CONFIG_LIVEVIDEO_ATTR_ID 							= "id";
	public static final String CONFIG_LIVEVIDEO_ATTR_LOCALWIFIVIDEO  	= "live_localwifivideo";
	
	/* AC social sharing content */
	
	public static final String CONFIG_ACSOCIAL_TAG = "acsocial";
	/**
	 * visible is kept as text like every other attribute; the sharing texts are stored unaltered.
	 */
	public static final String CONFIG_ACSOCIAL_ATTR_VISIBLE  = "visible";
	public static final String CONFIG_ACSOCIAL_ATTR_FBCAPTION = "facebookCaptionText";
	public static final String CONFIG_ACSOCIAL_ATTR_TWITTERTEXT = "twitterShareTxt";
	public static final String CONFIG_ACSOCIAL_ATTR_FBIMAGETITLE = "facebookImagePostTitle";

	
	/* Disabled features */
	public static final String CONFIG_DISABLEDFEATURES_TAG = "disabled_features";
	/**
	 * The value is a comma-separated list that ConfigDataProcessor splits and trims into
	 * disabledFeatures. The attribute must be present on every disabled_features element kept for
	 * this platform.
	 */
	public static final String CONFIG_DISABLEDFEATURES_ATTR_FEATURES = "features";
	 
	
}
