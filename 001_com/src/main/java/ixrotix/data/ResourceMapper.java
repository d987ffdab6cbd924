package ixrotix.data;

import com.ixrotix.EtpStrings;

/**
 * Helper methods that convert int values from the database to resource IDs so
 * they can be displayed in the user interface.
 * 
 */
public class ResourceMapper {
    
    /**
     * Returns the corresponding section heading (name) for the policy passed in.
     * 
     * @param val
     * @return resource id
     */
	public static final int mapSectionResource(int val) {
		// Codes 1 to 20 map to section headings. Any other code, including 0 and negatives, falls
		// back to sectionDefault.
		switch (val) {
			case 1:
				return EtpStrings.sectionWifiSettings;
			case 2:
				return EtpStrings.sectionEmailSettings;
			case 3:
				return EtpStrings.sectionOfflineApplications;
			case 4:
				return EtpStrings.sectionNetworkInfoTab;
			case 5:
				return EtpStrings.sectionWifiInfoTab;
			case 6:
				return EtpStrings.sectionPasswordSettings;
			case 7:
				return EtpStrings.sectionBrowserSettings;
			case 8:
				return EtpStrings.sectionGpoSettings;
			case 9:
				return EtpStrings.sectionGpoInfoTab;
			case 10:
				return EtpStrings.sectionDeveloperTab;
			case 11:
				return EtpStrings.sectionRemoveSms;
			case 12:
				return EtpStrings.sectionRemoveCamera;
			case 13:
				return EtpStrings.sectionRemovePhoneFeatures;
			case 14:
				return EtpStrings.sectionCreateShortcuts;
			case 15:
				return EtpStrings.sectionCreateWidgets;
			case 16:
				return EtpStrings.sectionInternationalRoaming;
			case 17:
				return EtpStrings.sectionRestrictCamera;
			case 18:
				return EtpStrings.sectionRestrictEmail;
			case 19:
				return EtpStrings.sectionHideApp;
			case 20:
				return EtpStrings.sectionOfflineContent;
			default:
				return EtpStrings.sectionDefault;
		}
	}
    
    /**
     * Returns the corresponding log level resource for an int code from the
     * database, so it can be displayed as a string in the UI.
     * 
     * @param val
     * @return resource id
     */
	public static final int mapLevelResource(int val)
	{
		// Only codes 1 to 4 name a level. 0 and every unknown code display as none.
		switch (val)
		{
			case 1:
				return EtpStrings.logLevelTrace;
			case 2:
				return EtpStrings.logLevelError;
			case 3:
				return EtpStrings.logLevelAll;
			case 4:
				return EtpStrings.logLevelPolicyWrites;
			default:
				return EtpStrings.logLevelNone;
				
		}
	}
    
    /**
     * Returns the corresponding mode resource for an int code from the
     * database, so it can be displayed as a string in the UI.
     * 
     * @param val
     * @return resource id
     */
	public static final int mapModeResource(int val)
	{
		// Codes 1 to 3 name a mode. Any other code shows modeDefault.
		switch (val)
		{
			case 1:
				return EtpStrings.modeOrwl;
			case 2:
				return EtpStrings.modePrivacy;
			case 3:
				return EtpStrings.modeWrapperReadOnly;
			default:
				return EtpStrings.modeDefault;				
		}
	}
	
    /**
     * Returns the corresponding flag resource for an int code from the
     * database, so it can be displayed as a string in the UI.
     * 
     * @param val
     * @return resource id
     */
	public static final int mapTypeResource(int val)
	{
		// Codes 1 to 3 name a type. Any other code shows typeDefault.
		switch (val)
		{
			case 1:
				return EtpStrings.typeGlobal;
			case 2:
				return EtpStrings.typeOnpremUser;
			case 3:
				return EtpStrings.typeOnpremGlobal;
			default:
				return EtpStrings.typeDefault;				
		}
	}
    
    /**
     * Returns the corresponding action resource for an int code from the
     * database, so it can be displayed as a string in the UI.
     * 
     * @param val
     * @return resource id
     */
	public static final int mapActionResource(int val)
	{
		// Unlike the other mappers, action codes start at 0. Here 0 is a real action and not the
		// fallback.
		switch (val)
		{
			case 0:
				return EtpStrings.actionUpdateFacebook;
			case 1:
				return EtpStrings.actionUpdateLinkedin;
			case 2:
				return EtpStrings.actionOpenLink;
			case 3:
				return EtpStrings.actionOpenFacebookVideo;
			case 4:
				return EtpStrings.actionOpenFacebookProfile;
			case 5:
				return EtpStrings.actionOpenChromePrompt;
			case 6:
				return EtpStrings.actionOpenNativePrompt;
			case 7:
				return EtpStrings.actionOpenChromeNoPrompt;
			case 8:
				return EtpStrings.actionOpenYoutubeVideo;
			default:
				return EtpStrings.actionDefault;				
		}
	}
    
    /**
     * Returns the corresponding state resource for an int code from the
     * database, so it can be displayed as a string in the UI.
     * 
     * @param val
     * @return resource id
     */
	public static final int mapStateResource(int val)
	{
		// Any code other than 1 or 2, including 0, displays as not released.
		switch (val)
		{
			case 1:
				return EtpStrings.stateInactive;
			case 2:
				return EtpStrings.stateActive;
			default:
				return EtpStrings.stateNotReleased;				
		}
	}
    
    /**
     * Maps a nullable int code (always, never, ask) to its resource;
     * null and unknown codes map to the "never" resource.
     * 
     * @param val
     * @return resource id
     */
    public static int mapNullableResource(Integer val)
    {
        // This check must come before the switch, because switching on a null Integer unboxes it
        // and throws NullPointerException.
        if (val == null)
           return EtpStrings.nullableNever;

        // Code 2 and the default both give "never", so only codes 1 and 3 change the result.
        switch (val)
        {
            case 1:
                return EtpStrings.nullableAlways;
            case 2:
               return EtpStrings.nullableNever;
            case 3:
               return EtpStrings.nullableAsk;
            default:
               return EtpStrings.nullableNever;                
        }
    }
}
