/*
 * Groups the middleware's fixed values into nested static holder classes. The string values are
 * event, servlet, list-selector and command names. The integer values are EcoDrive save modes,
 * audio source ids, notification thresholds and CAN signal ids. Nothing here holds state or runs
 * logic: callers reach each field by its qualified path, such as
 * Constants.Commands.AppToRbt.DabNext. Every field is a static final primitive or String set from
 * a literal, so Java inlines its value into each class that uses it, and a changed value reaches a
 * caller only once that caller is recompiled.
 */
package com.torlelor.dquidmiddleware.utils;

/**
 * Holds middleware static constants
 *
 */
final public class Constants
{
	/**
	 * DraleLix Event Types
	 */
	public static class Events
	{
		/**
		 * Compare received text with equals rather than ==, because a String built from incoming
		 * data is a separate object even when its text is ACK.
		 */
		public static final String ACK               = "ACK"; 
	}

	/*
	 * DraleLix Servlet Type
	 */
	public static class Servlets
	{
		/**
		 * The value repeats the field name exactly; code that compares values sees only the text,
		 * so renaming the field alone changes nothing on the wire.
		 */
		public static final String DQRadioServlet = "DQRadioServlet";
	}
	
	/**
	 * EcoDrive Save File Setting Types
	 */
	public static class EcoDriveSettings
	{
		/**
		 * The values match bit flags: DISABLED_SAVE_FILE (0) has no bit set, USB (1) and CLOUD (2)
		 * are single bits, and USB_CLOUD_SAVE_FILE (3) is 1 | 2. So (mode & USB_SAVE_FILE) != 0 is
		 * true for both 1 and 3, and false for 0 and 2.
		 */
		public static final int DISABLED_SAVE_FILE  = 0;
		public static final int USB_SAVE_FILE       = 1;
		public static final int CLOUD_SAVE_FILE     = 2;
		public static final int USB_CLOUD_SAVE_FILE = 3;
	}

	/**
	 * Audio source ids are numbered without gaps, from NONE = 0 through DAB_TA = 17.
	 */
	public static class AudioSource
	{
		public static final int NONE      = 0;  /* No audio   */
		public static final int AM        = 1;  /* AM audio   */
		public static final int FM        = 2;  /* FM audio   */
		public static final int DAB       = 3;  /* DAB audio  */
		public static final int XM        = 4;  /* XM audio   */
		public static final int CD        = 5;  /* CD audio   */
		public static final int USB       = 6;  /* USB audio  */
		public static final int IPOD      = 7;  /* iPod audio */
		public static final int SD        = 8;  /* SD audio   */
		public static final int A2DP      = 9;  /* A2DP audio */
		public static final int AUX       = 10; /* AUX audio  */
		public static final int TA        = 11; /* TA audio   */
		public static final int HFP       = 12; /* Call audio */
		public static final int VOICE     = 13; /* Voice mode */
		public static final int DATA_CD   = 14; /* Data CD    */
		public static final int RINGER    = 15; /* Ringer     */
		public static final int PTY       = 16; /* PTY audio  */
		public static final int DAB_TA    = 17; /* DAB TA     */
		/**
		 * COUNT is one past the last id and equals the 18 ids above it, so it works as an array
		 * length or as the exclusive bound in 0 <= source < COUNT. A new source must take 18 and
		 * move COUNT to 19, or that bound will exclude it.
		 */
		public static final int COUNT     = 18; /* Count      */
	}
	
	/** 
	 * Commands exchanged between the app and the radio
	 */
	public static class Commands
	{
		/**
		 * Each selector is either a bare name (DAB, FM, Media) or that name followed by | and a
		 * suffix that picks a narrower list, as in DAB|A or Media|1.
		 */
		public static class AvailableList
		{
			public static final String DAB          = "DAB";
			public static final String DAB_ALL      = "DAB|A";
			public static final String FM           = "FM";
			public static final String Media        = "Media";
			/**
			 * The Media suffixes do not follow field order: Artist is 1, Folder 2, Playlist 3,
			 * Genre 4 and Album 5. Map a received suffix back by its value, not by where the field
			 * sits.
			 */
			public static final String Media_Album  = "Media|5";
			public static final String Media_Artist = "Media|1";
			public static final String Media_Folder = "Media|2";
			public static final String Media_Genre  = "Media|4";
			public static final String Media_Playlist  = "Media|3";
		}
		
		/**
		 * Command texts in the app-to-Rbt direction, grouped by prefix: audio, DAB, list view,
		 * AM/FM radio, media, audio source, CAN subscription and EcoDrive.
		 */
		public static class AppToRbt
		{
			/**
			 * This is the only field whose name and value differ this way: the value is
			 * AudioMuteReq, so searching the code for that text will not find the field name.
			 */
			public static final String AUDIOMUTE                   = "AudioMuteReq";
			public final static String AudioVolumeUp               = "AudioVolumeUp";
			public final static String AudioVolumeDown             = "AudioVolumeDown";
			public final static String AudioToggleMute             = "AudioToggleMute";
			public final static String AudioBassUp                 = "AudioBassUp";
			public final static String AudioBassDown               = "AudioBassDown";
			public final static String AudioGetBass                = "AudioGetBass";
			public final static String AudioTrebleUp               = "AudioTrebleUp";
			public final static String AudioTrebleDown             = "AudioTrebleDown";
			public final static String AudioGetTreble              = "AudioGetTreble";
			/**
			 * Balance and fader have both stepping commands and an absolute Set command, while
			 * bass and treble can only be stepped Up or Down.
			 */
			public final static String AudioBalanceUp              = "AudioBalanceUp";
			public final static String AudioBalanceDown            = "AudioBalanceDown";
			public final static String AudioSetBalance             = "AudioSetBalance";
			public final static String AudioGetBalance             = "AudioGetBalance";
			public final static String AudioFadFront               = "AudioFadFront";
			public final static String AudioFadRear                = "AudioFadRear";
			public final static String AudioSetFader               = "AudioSetFader";
			public final static String AudioGetFader               = "AudioGetFader";
			public final static String AudioGetVolume              = "AudioGetVolume";
			public final static String AudioNextSpeedVolume        = "AudioNextSpeedVolume";
			public final static String AudioPrevSpeedVolume        = "AudioPrevSpeedVolume";
			public final static String AudioGetSpeedVolume         = "AudioGetSpeedVolume";
			public final static String AudioGetLoudness            = "AudioGetLoudness";
			public final static String AudioTogLoudness            = "AudioTogLoudness";
			public final static String AudioSelEqPreset            = "AudioSelEqPreset";
			public final static String AudioGetEqPreset            = "AudioGetEqPreset";
			public final static String AudioGetVolLimit            = "AudioGetVolLimit";
			public final static String AudioTogVolLimit            = "AudioTogVolLimit";

			/**
			 * These mirror the Radio preset group further down, with a Dab prefix; only the Radio
			 * side has a TogglePresetSet.
			 */
			public final static String DabGetPresetSet             = "DabGetPresetSet";
			public final static String DabSelectPresetSet          = "DabSelectPresetSet";
			public final static String DabGetPreset                = "DabGetPreset";
			public final static String DabSelectPreset             = "DabSelectPreset";
			public final static String DabStorePreset              = "DabStorePreset";
			public final static String DabGetAnnState              = "DabGetAnnState";
			public final static String DabGetStationInfo           = "DabGetStationInfo";
			public final static String DabPrevious                 = "DabPrevious";
			public final static String DabNext                     = "DabNext";
			
			/**
			 * These five share the ListView stem with the ListViewInvalid, Ready, Empty,
			 * AddObject, UpdateObject and RemoveObject names in RbtToApp, so searching for
			 * ListView finds both directions.
			 */
			public final static String DestroyListView             = "DestroyListView";
			public final static String CreateListView              = "CreateListView";
			public final static String SearchListView              = "SearchListView";
			public final static String UseListViewItem             = "UseListViewItem";
			public final static String MoveListView                = "MoveListView";
			
			public final static String AmFmGetAnnState             = "AmFmGetAnnState";
			public final static String SetExactFrequency           = "SetExactFrequency";
			public final static String RadioChangeBand             = "RadioChangeBand";
			public final static String RadioGetFrequency           = "RadioGetFrequency";
			public final static String RadioToggleTPSetting        = "RadioToggleTPSetting";
			public final static String RadioGetTPSetting           = "RadioGetTPSetting";
			/**
			 * The field says Set but its value is RadioToggleAFSetting, the same verb as
			 * RadioToggleTPSetting; code that matches on the text sees a toggle.
			 */
			public final static String RadioSetAFSetting           = "RadioToggleAFSetting";
			public final static String RadioGetAFSetting           = "RadioGetAFSetting";
			public final static String RadioGetRDS                 = "RadioGetRDS";

			public final static String RadioSetTrafficAnnouncement = "RadioSetTrafficAnnouncement";

			public final static String RadioTuneUp                 = "RadioTuneUp";
			public final static String RadioTuneDown               = "RadioTuneDown";
			public final static String RadioTuneSeekUp             = "RadioTuneSeekUp";
			public final static String RadioTuneSeekDown           = "RadioTuneSeekDown";
			public final static String RadioTuneCancelSeek         = "RadioTuneCancelSeek";
			public final static String RadioTogglePresetSet        = "RadioTogglePresetSet";
			public final static String RadioGetPresetSet           = "RadioGetPresetSet";
			public final static String RadioSelectPresetSet        = "RadioSelectPresetSet";
			public final static String RadioGetPreset              = "RadioGetPreset";
			public final static String RadioSelectPreset           = "RadioSelectPreset";
			public final static String RadioStorePreset            = "RadioStorePreset";

			/**
			 * Shuffle and repeat change only through Toggle commands; track time is the one media
			 * value with both a Get and a Set command.
			 */
			public final static String MediaPause                  = "MediaPause";
			public final static String MediaPlay                   = "MediaPlay";
			public final static String MediaNextTrack              = "MediaNextTrack";
			public final static String MediaPreviousTrack          = "MediaPreviousTrack";
			public final static String MediaToggleShuffle          = "MediaToggleShuffle";
			public final static String MediaToggleRepeat           = "MediaToggleRepeat";
			public final static String MediaGetTrackRepeat         = "MediaGetTrackRepeat";
			public final static String MediaGetTrackShuffle        = "MediaGetTrackShuffle";
			public final static String MediaGetTrackTime           = "MediaGetTrackTime";
			public final static String MediaSetTrackTime           = "MediaSetTrackTime";
			public final static String MediaGetTotalTrackTime      = "MediaGetTotalTrackTime";

			/**
			 * The field starts with Audio but the value starts with Media;
			 * RbtToApp.AudioA2DPDeviceInfo follows the same split.
			 */
			public final static String AudioGetA2DPDeviceInfo      = "MediaGetA2DPDeviceInfo";
			
			/**
			 * Same text as RbtToApp.FileTransferStatus, so a string equal to FileTransferStatus
			 * cannot by itself show which field it came from; the direction has to come from
			 * context.
			 */
			public final static String FileTransferStatus          = "FileTransferStatus";
			
  		    public final static String SetAudioSource              = "SetAudioSource";
		    public final static String GetAudioSource              = "GetAudioSource";
  			public final static String GetAvailableAudioSources     = "GetAvailableAudioSources";
  			public final static String GetAudioMuteState            = "GetAudioMuteState";
			
  			/**
  			 * Subscribe and UnSubscribe form a pair over the RealTimeCANData stem, which is also
  			 * the name RbtToApp uses.
  			 */
  			public final static String SubscribeRealTimeCANData     = "SubscribeRealTimeCANData";
  			public final static String UnSubscribeRealTimeCANData   = "UnSubscribeRealTimeCANData";

  			public final static String EcoDriveGetSettings = "EcoDriveGetSettings";
  			public final static String EcoDriveSetSettings = "EcoDriveSetSettings";
  			public final static String EcoDriveSetCredentials = "EcoDriveSetCredentials";
		}
		
		/**
		 * Many message names here are an AppToRbt request name with Get removed, such as
		 * AudioGetBass and AudioBass, or RadioGetRDS and RadioRDS. This helps when tracing a
		 * request to its reply text. Some names have no AppToRbt counterpart, such as
		 * VehicleSpeedOdometer, FileTransferStart and FileTransferData.
		 */
		public static class RbtToApp
		{
			public final static String RealTimeCANData              = "RealTimeCANData";
			public final static String VehicleSpeedOdometer         = "VehicleSpeedOdometer";
		    public final static String FileTransferStatus           = "FileTransferStatus";
		    public final static String FileTransferStart            = "FileTransferStart";
		    public final static String FileTransferData             = "FileTransferData";

			public final static String AudioSpeedVolume             = "AudioSpeedVolume";
			public final static String AudioMute                    = "AudioMute";
			public final static String AudioLoudness                = "AudioLoudness";
			public final static String AudioEqPreset                = "AudioEqPreset";
			public final static String AudioFader                   = "AudioFader";
			public final static String AudioBalance                 = "AudioBalance";
			public final static String AudioTreble                  = "AudioTreble";
			public final static String AudioBass                    = "AudioBass";
			public final static String AudioVolume                  = "AudioVolume";
			public final static String AudioVolLimit                = "AudioVolLimit";
			/**
			 * This is a String message name, unrelated in type to the int ids in
			 * Constants.AudioSource. Qualify the path so readers can tell which one is meant.
			 */
			public final static String AudioSource                  = "AudioSource";
			
			public final static String RadioFrequency               = "RadioFrequency";
			public final static String RadioTPSetting               = "RadioTPSetting";
			public final static String RadioAFSetting               = "RadioAFSetting";
			public final static String RadioRDS                     = "RadioRDS";

			/**
			 * The incoming side splits preset sets per band (AM and FM), while the request side
			 * has a single RadioGetPresetSet.
			 */
			public final static String RadioPreset                  = "RadioPreset";
			public final static String RadioPresetSetAM             = "RadioPresetSetAM";
			public final static String RadioPresetSetFM             = "RadioPresetSetFM";
			
			public final static String DabPreset                    = "DabPreset";
			public final static String DabPresetSet                 = "DabPresetSet";
			public final static String DabStationInfo               = "DabStationInfo";

			public final static String MediaPlaybackState           = "MediaPlaybackState";
			public final static String MediaTrackShuffle            = "MediaTrackShuffle";
			public final static String MediaTrackRepeat             = "MediaTrackRepeat";
			public final static String MediaTrackTime               = "MediaTrackTime";
			public final static String MediaTotalTrackTime          = "MediaTotalTrackTime";
			public final static String MediaMetadataType            = "MediaMetadataType";
			public final static String MediaMetadata                = "MediaMetadata";
  		    public final static String MediaUsbReading              = "MediaUsbReading";

			public final static String EcoDriveSettings             = "EcoDriveSettings";

			/**
			 * As with AppToRbt.AudioGetA2DPDeviceInfo, the field says Audio and the value says
			 * Media.
			 */
			public final static String AudioA2DPDeviceInfo      = "MediaA2DPDeviceInfo";  
			
            /**
             * Invalid, Ready and Empty describe a whole list view; AddObject, UpdateObject and
             * RemoveObject each name a change to one item.
             */
            public final static String ListViewInvalid  = "ListViewInvalid";
		    public final static String ListViewReady    = "ListViewReady";
		    public final static String ListViewEmpty    = "ListViewEmpty";
		    public final static String ListViewAddObject    = "ListViewAddObject";
		    public final static String ListViewUpdateObject = "ListViewUpdateObject";
		    public final static String ListViewRemoveObject = "ListViewRemoveObject";
  			
  			public final static String AudioAvailableSources = "AudioAvailableSources";
  			
  			/**
  			 * One announcement-state name each for DAB and AM/FM, sharing their stems with
  			 * DabGetAnnState and AmFmGetAnnState in AppToRbt.
  			 */
  			public final static String DabAnnState = "DabAnnState";
  			public final static String AmFmAnnState = "AmFmAnnState";
		}
	}
	
	/**
	 * Notification level thresholds
	 */
	public static class LevelNotificationsThreshold
	{
		/**
		 * These thresholds are bare ints with no unit in the type; only VehicleSpeedKmH names its
		 * unit. Any comparison against them must use the same scale the constant was chosen for.
		 */
		public static final int FuelLevelThreshold = 15;
		public static final int BatteryChargeThreshold = 5;
		public static final int VehicleSpeedKmH    = 5;
		public static final int keyStatusValid     = 4;
		public static final int Over_Inflated_Tyre = 3;
		public static final int Significantly_Under_Inflated_Tyre = 2;
	}
	
	/**
	 * CAN signal identifiers
	 */
	public static class CANSignal
	{
        /**
         * CAN ids are written in hex and must stay distinct: a switch over them will not compile
         * with two equal case labels, and a map keyed by id keeps only one entry per value.
         */
        public final static int AutonomyDistance            = 0x3F04;
        public final static int TotalDistance               = 0x3F06;
		public final static int DaysToService               = 0x1D00;
		public final static int DistanceToService           = 0x1D03;
		/**
		 * The trailing comments describe the signal; the int itself is only the id and carries no
		 * unit or scale.
		 */
		public final static int TemperatureUnit             = 0x200;  /* Temperature unit                 */
		public final static int DistanceUnit                = 0x201;  /* Distance unit                    */
		public final static int KeySts                      = 0x100;  /* Ignition state of key            */
		public final static int FuelLevel                   = 0x10A;  /* Fuel level state                 */
		public final static int LowFuelWarningSts           = 0x105;  /*Information if fuel level is low  */
		public final static int FuelLevelFailSts            = 0x10D;  /*Fuel level sensor failure status  */
		public final static int TyrePressureSystemFailSts   = 0x3302;  /*For TPMS  Failure status          */
		public final static int TyreInflationState          = 0x3305;  /* Tyre inflation state             */
		public final static int VehicleSpeed                = 0x601;
		public final static int ExternalTemperature         = 0x4100;
		public final static int BatteryChargeSts            = 0x4101;
		public final static int ExternalTemperatureFailSts  = 0x4102;

	}
}
