/*
 * Maps each ad placement in the app to the ad unit id that is requested for it. Most tools have a
 * plain constant and a _NATIVE twin. The cleaner fragment below passes both of its tool's
 * constants to the completion screen. Several constants share one id string, so an id read through
 * getPlacementId does not tell you which placement it came from.
 */
package analytics.revenue;

public enum AdPlacement
{

	/**
	 * APP OPEN
	 */
	APP_OPEN("YOUR_AD_UNIT_ID_1" ),


	/**
	 * NATIVE
	 */
	NATIVE( "YOUR_AD_UNIT_ID_2" ),

	/**
	 * Empty
	 */
	ON_START( "" ),

	/**
	 * Junk cleaning
	 */
	JUNK_CLEANER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * Speed booster
	 */
	SPEED_BOOSTER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * Battery saver
	 */
	BATTERY_SAVER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * Notification cleaner
	 */
	NOTIFICATION_CLEANER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * CPU cooler
	 */
	CPU_COOLER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * Duplicated photos
	 */
	DUPLICATED_PHOTOS( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * App manager
	 */
	APP_MANAGER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * Large files
	 */
	LARGE_FILES( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * Whatsapp cleaner
	 */
	WHATSAPP_CLEANER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * APPLOCK
	 */
	APP_LOCKER( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * other tools
	 */
	OTHER_TOOLS( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * threats
	 */
	THREATS( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * suspicious
	 */
	SUSPICIOUS( "YOUR_AD_UNIT_ID_3" ),

	/**
	 * empty
	 */
	EMPTY_ADS( "" ),

	/**
	 * The _NATIVE constants from here to SUSPICIOUS_NATIVE use the same id as NATIVE, so they all
	 * return the same getPlacementId value.
	 */
	JUNK_CLEANER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	SPEED_BOOSTER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	CPU_COOLER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	BATTERY_SAVER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	NOTIFICATIONS_CLEANER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	DUPLICATED_PHOTOS_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	APP_MANAGER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	LARGE_FILES_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	WHATSAPP_CLEANER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	APP_LOCKER_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	OTHER_TOOLS_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	THREATS_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	SUSPICIOUS_NATIVE( "YOUR_AD_UNIT_ID_2" ),

	 /**
	  * The back dialog is the only _NATIVE constant with an id of its own. The trailing comma
	  * before the semicolon is legal Java.
	  */
	 BACK_DIALOG_NATIVE( "YOUR_AD_UNIT_ID_4" ),;

	/**
	 * Set once by the constructor and never reassigned, so each constant's id stays fixed.
	 */
	private final String placementId;

	AdPlacement( String placementId )
	{
		this.placementId = placementId;
	}

	public String getPlacementId()
	{
		return placementId;
	}

}
