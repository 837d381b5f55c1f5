/*
 * Starts the simulator. main loads system properties from a sysinfo file, installs and restores
 * Settings, and decides the username and whether networking is disabled. It then builds the
 * IPCMessage passed to Config.install and loads resource bundles for the chosen device type. Next
 * it installs each simulated subsystem, taking the hardware puppet from the screen, recovers data
 * stores, starts the clock, sends initial network status and hands control to BootCommon.run. When
 * no bundled data file matches the device type, findBundles searches the current and parent
 * directories for the raw bundle file named by getResourceFile.
 */
package danger;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SimAppImpl;
import danger.app.SimHeap;
import danger.app.SimLoader;
import danger.audio.AudioManager;
import danger.audio.SimAudioManagerImpl;
import danger.bluetooth.Bluetooth;
import danger.bluetooth.SimBluetoothImpl;
import danger.crypto.CryptoFactory;
import danger.crypto.SimCryptoFactory;
import danger.font.FontManager;
import danger.font.SimFontManagerImpl;
import danger.io.ATInterface;
import danger.io.FileReader;
import danger.io.SimFileReaderImpl;
import danger.io.SimModemInterfaceFactory;
import danger.io.SimSocketFactory;
import danger.io.Socket;
import danger.io.SocketImpl;
import danger.security.obfuscation.ObfuscationFactory;
import danger.security.obfuscation.SimObfuscationFactory;
import danger.system.BootCommon;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.ObexPort;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.system.SimObexPortImpl;
import danger.system.SimSettingsImpl;
import danger.system.SimSysctlImpl;
import danger.system.SysApp;
import danger.system.Sysctl;
import danger.system.phone.TEST_ATInterface;
import danger.ui.AWTScreen;
import danger.ui.ImageCodec;
import danger.ui.Screen;
import danger.ui.SimGIFCodecImpl;
import danger.ui.SimJPEGCodecImpl;
import danger.ui.SimPNGCodecImpl;
import danger.ui.SimPrefs;
import danger.ui.SimScreen;
import danger.util.DEBUG;
import danger.util.SimUtilFactory;
import danger.util.UtilFactory;
import danger.video.SimVideoManagerImpl;
import danger.video.VideoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Boot {
	/**
	 * Sets the mail domain system property to the default mail domain
	 * when none has been configured.
	 */
	static class MailDomainListener extends Listener {
		public MailDomainListener(Dispatcher d) {
			super(d);
		}
		/**
		 * Treats every event alike: it fills com.ixrador.mail.domain from ServiceInfo only when
		 * that property is empty or unset, and always reports the event handled.
		 */
		public boolean receiveEvent(Event ev) {
			String best = System.getProperty("com.ixrador.mail.domain", "");
			if (best.equals("")) {
				System.setProperty("com.ixrador.mail.domain", ServiceInfo.getDefaultMailDomain());
			}
			return true;
		}
	}

	/**
	 * Loads the file in bundleDir whose name equals getResourceFile through SimLoader, printing a
	 * warning when it was last modified over a day ago; the color space is only logged. It returns
	 * false in every case, even after a successful load, so main always searches the parent
	 * directory as well. A missing directory returns at once, and load errors are printed, not
	 * thrown.
	 */
	static boolean findBundles(String bundleDir)
	{
		String colorSpace = getColorSpace();
		String resourceFile = getResourceFile();
		DEBUG.p("color space " + colorSpace + "; resource file " + resourceFile);
		File dir = new File(bundleDir);
		if (!dir.isDirectory())
			return false;
		String[] files = dir.list();
		for (int i=0;i<files.length;i++) {
			if (files[i].equals(resourceFile)) {
				try {
					File f = new File(dir, files[i]);
					// Example: a file modified 25 hours ago has lastModified + 86400000 one hour
					// before now, so the warning prints; the load still proceeds.
					if((f.lastModified() + 86400000) < System.currentTimeMillis()){
						System.out.println("-------------------------------------");
						System.out.println("WARNING:  Your bundle file, " + resourceFile + " has not been updated in the past day.  You may be building the wrong revision. The REVISION variable in your local_config.mk file should match the revision you are using in the simulator." );
						System.out.println("-------------------------------------");
					}
					FileInputStream stream = new FileInputStream(f);
					byte[] data = SimLoader.getStreamBytes(stream);
					stream.close();
					SimLoader.loadBundleData(data);
				}
				catch (Exception e) {
					System.err.println("FindBundles: " + e);
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Returns true only when reading, closing and loading all finish without an exception; any
	 * failure is printed and gives false.
	 */
	static boolean loadBundlesFromStream(InputStream stream)
	{
		try {
			byte[] data = SimLoader.getStreamBytes(stream);
			stream.close();
			SimLoader.loadBundleData(data);
		}
		catch (Exception e) {
			System.err.println("LoadBundlesFromStream: " + e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
		
	/**
	 * Reads the DeviceType preference, falling back to SimPrefs.DEFAULT_DEVICE_TYPE; main uses it
	 * to pick both the simulator data file and the application file.
	 */
	static int getDeviceType() {
		// The default device type (DEVICE_TYPE_M2) selects /sim-m2.dat in main.
		return SimPrefs.getInt("DeviceType", SimPrefs.DEFAULT_DEVICE_TYPE);
	}
	
	/**
	 * An explicit com.ixrador.screen.color_space property wins; an empty or missing one falls back
	 * to the SimPrefs screen color space string.
	 */
	static String getColorSpace() {
		String cs = System.getProperty("com.ixrador.screen.color_space", "");

		if (cs.length() == 0) {
			cs = SimPrefs.getScreenColorSpaceString();
		}

		return cs;
	}

	/**
	 * Gives the raw bundle file name findBundles looks for; it has no extension and must equal a
	 * directory entry exactly.
	 */
	static String getResourceFile() {
		int type = SimPrefs.getDeviceType();
		String s = "";
		// DEVICE_TYPE_M2 and DEVICE_TYPE_M2_240x480 share the m2 bundle, and DEVICE_TYPE_M1 and
		// DEVICE_TYPE_M1_220x176 share m1. Types without a case return an empty name.
		switch (type) {
		case SimPrefs.DEVICE_TYPE_HIPTOP:
			s = "bundles_gray";
			break;
		case SimPrefs.DEVICE_TYPE_COLOR_HIPTOP:
			s = "bundles_color";
			break;
		case SimPrefs.DEVICE_TYPE_M1:
		case SimPrefs.DEVICE_TYPE_M1_220x176:
			s = "bundles_m1";
			break;
		case SimPrefs.DEVICE_TYPE_M2:
		case SimPrefs.DEVICE_TYPE_M2_240x480:
			s = "bundles_m2";
			break;
		case SimPrefs.DEVICE_TYPE_ZANTE:
			s = "bundles_zante";
			break;
		case SimPrefs.DEVICE_TYPE_STYLE:
			s = "bundles_style";
			break;
		case SimPrefs.DEVICE_TYPE_M2HD:
			s = "bundles_m2hd";
			break;
		case SimPrefs.DEVICE_TYPE_SHURIKEN:
			s = "bundles_shuriken";
			break;
		}
		return s;
	}

	/**
	 * Read once when Boot is loaded, so it must already be a system property at that point;
	 * setting it inside the sysinfo file has no effect. The default name is resolved against the
	 * working directory.
	 */
	static String sSysInfoFileName = System.getProperties().getProperty("com.ixrador.sysinfo_file", "sysinfo.properties");

	/**
	 * Main entry point for Boot.
	 */
	public static void main(String[] args) {
		SimSettingsImpl s;
		
		// Wrapping the current system properties as defaults keeps them visible while values from
		// the file take precedence; a missing or unreadable file only prints a warning, and boot
		// continues.
		Properties sysProps = new Properties(System.getProperties());
		// twitter ends up true when com.ixrador.network.disable is exactly "true" or the
		// ServiceReaderThread class can't be loaded; it only matters in the sdk branch below.
		boolean twitter = false;
		try {
			FileInputStream sysInfoStream = new FileInputStream(sSysInfoFileName);
			try {
				sysProps.load(sysInfoStream);
			} finally {
				sysInfoStream.close();
			}
		} catch (IOException e) {
			System.err.println("*** Your sysinfo properties file did NOT load: "+e.toString());
		}
		System.setProperties(sysProps);
		String strUserName = System.getProperty("com.ixrador.username", null);
		String networkDisable = System.getProperty("com.ixrador.network.disable", "false");		
		if ("true".equals(networkDisable)) {
			twitter = true; 
		}

		/**
		 * Install the mail domain listener.
		 */
		Dispatcher disp = new Dispatcher();
		// ServiceInfo keeps this listener, whose receiveEvent supplies a default mail domain
		// whenever an event is delivered to it.
		MailDomainListener mdl = new MailDomainListener(disp);
		ServiceInfo.setMailDomainListener(mdl);
		
		try {		
			// networking is treated as disabled when the service reader is unavailable
			Class.forName("danger.io.ServiceReaderThread");
		} catch (Throwable e) {
			twitter = true;
		}			

			
		// use UTF-8 as the file encoding
		Properties p = System.getProperties();
		p.put("file.encoding", "utf-8");
		System.setProperties(p);

		/**
		 * Screen scaling support.
		 */
		SimScreen.sZoomFactor = Integer.parseInt(System.getProperty("com.ixrador.screen.zoom", "1"));

		/**
		 * Create and install the settings implementation.
		 */
		s = new SimSettingsImpl();
		Settings.installImpl(s);

		/**
		 * We must call initialize to initialize the simulation settings.
		 */
		s.initialize();
		Settings.restore();
		
		/**
		 * Restore the simulation settings from the bundled settings resource.
		 */		
		String comp = "/settings";
		InputStream in = s.getClass().getResourceAsStream(comp);
		// With the /settings resource present, the restored sdk value decides the username rules;
		// without it, a given username is stored unchanged and networking is never disabled here.
		if (in != null)	{
			SimSettingsImpl.RESTORE(in);

			String type = Settings.getStringValue("sdk");

			// With sdk "1", networking is disabled on request or when the username is missing,
			// empty or starts with '$'; otherwise USERNAME gets a _sim suffix, so dev becomes
			// dev_sim.
			if (type != null && type.equals("1")) {			
				if (twitter) {
					System.err.println("*** networking disabled (by request) ***");
					SocketImpl.DISABLE_NETWORK = true;
				}
				else if (strUserName == null || strUserName.length() == 0 || strUserName.charAt(0) == '$'){
					System.err.println("*** networking disabled (no username specified) ***");
					SocketImpl.DISABLE_NETWORK = true;
				}
				else {
					System.err.println("*** USERNAME: " + strUserName);
					Settings.setStringValue("USERNAME", strUserName+"_sim");
				}
			}
			else{
				// Outside sdk mode a given username is stored unchanged; with none, the value is
				// only read and USERNAME keeps whatever the restore set.
				if(strUserName == null){
					Settings.getStringValue("USERNAME");
				}
				else if(strUserName != null){
					Settings.setStringValue("USERNAME", strUserName);
				}
			}
		}
		else if (strUserName != null) {
			Settings.setStringValue("USERNAME", strUserName);
		}

		// Read after the restore so that a dispatcher value from the bundled settings reaches the
		// config; null means no dispatcher item is added.
		String dispatcher = Settings.getStringValue("dispatcher");

		// Each com.ixrador flag below adds its item only for the exact string "true", with
		// insomnia defaulting to true and external and service_panel to false.
		IPCMessage config = new IPCMessage();

		String autoboot = System.getProperty("com.ixrador.autoboot", null);
		if (autoboot != null) {
			System.err.println("AUTOBOOT: " + autoboot);
			config.addItem("bootapp", autoboot);
		}

		String insomnia = System.getProperty("com.ixrador.insomnia", "true");
		if (insomnia.equals("true")) {
			config.addItem("has_insomnia", 1);
		}

		String external = System.getProperty("com.ixrador.external", "false");
		if (external.equals("true")) {
			config.addItem("external", 1);
		}

		String prelaunch = System.getProperty("com.ixrador.prelaunch", "true");
		if (prelaunch.equals("true")) {
			// The sense is inverted: prelaunch "true" (the default) gives dont_prelaunch 0 and any
			// other value gives 1, so this item is always present.
			config.addItem("dont_prelaunch", 0);
		}
		else {
			config.addItem("dont_prelaunch", 1);
		}
		String service_panel = System.getProperty("com.ixrador.service_panel", "false");
		if (service_panel.equals("true")) {
			config.addItem("has_service_panel", 1);
		}
		// by default show voice and data usage on simulator
		config.addItem("show_voice_and_data_usage", 1);

		// Default partner, brand, and device names for simulator.
		config.addItem("partner_name", "Danger");
		config.addItem("brand_name", "Danger");
		config.addItem("device_name", "hiptop3");

		config.addItem("ascii_brand_name", "Danger");
		config.addItem("ascii_device_name", "hiptop3");
		config.addItem("customer_care_contact", "611");

		// we are a simulator
		config.addItem("simulator", 1);
		if(dispatcher != null){
			config.addItem("dispatcher", dispatcher);
		}
		/**
		 * Install the Config package.
		 */
		    	
		Config.install(config);

		InputStream dataFile = null;
		int type = getDeviceType();
		String comp2 = "";

		// DEVICE_TYPE_M2 and DEVICE_TYPE_M2_240x480 share the m2 data file, and DEVICE_TYPE_M1 and
		// DEVICE_TYPE_M1_220x176 share m1.
		switch (type) {
		case SimPrefs.DEVICE_TYPE_HIPTOP:
			comp2 = "/sim-gray.dat";
			break;
		case SimPrefs.DEVICE_TYPE_COLOR_HIPTOP:
			comp2 = "/sim-color.dat";
			break;
		case SimPrefs.DEVICE_TYPE_M1:
		case SimPrefs.DEVICE_TYPE_M1_220x176:			
			comp2 = "/sim-m1.dat";
			break;
		case SimPrefs.DEVICE_TYPE_M2:
		case SimPrefs.DEVICE_TYPE_M2_240x480:
			comp2 = "/sim-m2.dat";
			break;
		case SimPrefs.DEVICE_TYPE_ZANTE:
			comp2 = "/sim-zante.dat";
			break;
		case SimPrefs.DEVICE_TYPE_STYLE:
			comp2 = "/sim-style.dat";
			break;
		case SimPrefs.DEVICE_TYPE_M2HD:
			comp2 = "/sim-m2hd.dat";
			break;
		case SimPrefs.DEVICE_TYPE_SHURIKEN:
			comp2 = "/sim-shuriken.dat";
			break;
		}
		
		System.err.println("Loading " + comp2);
		dataFile = s.getClass().getResourceAsStream(comp2);

		/**
		 * Resources bundled with the simulator are loaded directly;
		 * otherwise raw bundle files are searched for in the current
		 * and the parent directory.
		 */
		if (dataFile != null) {
			System.err.println("loading simulator resources...");
			// A bundled data file that fails to load ends the process with status -1, whereas the
			// raw-file search below never stops boot.
			if (!loadBundlesFromStream(dataFile)) {
				System.err.println("cannot load simulator resources");
				System.exit(-1);
			}
		}
		else {
			if (!findBundles(".")) {
				findBundles("..");
			}
		}

		String appfile = "/application.dat";
		// DEVICE_TYPE_ZANTE uses the QVGA application data, DEVICE_TYPE_M2HD and
		// DEVICE_TYPE_SHURIKEN the WQVGA data, and other types the default file. A missing file is
		// skipped, and a failed load is ignored.
		switch (type) {
		case SimPrefs.DEVICE_TYPE_ZANTE:
			appfile = "/application_qvga.dat";
			break;
		case SimPrefs.DEVICE_TYPE_M2HD:
		case SimPrefs.DEVICE_TYPE_SHURIKEN:
			appfile = "/application_wqvga.dat";
			break;
		}
		InputStream appData = s.getClass().getResourceAsStream(appfile);
		if (appData != null) {
			System.err.println("loading application resources from " + appfile);
			loadBundlesFromStream(appData);
		}

		// ---------------------------------------------------------
		/**
		 * Install and initialize the hardware.
		 */
		SimHardwareImpl hardware = new SimHardwareImpl();
		Hardware.installImpl(hardware);

		/**
		 * Install sysctl.
		 */
		Sysctl.installImpl(new SimSysctlImpl());

		/**
		 * Install bluetooth
		 */
		Bluetooth.installImpl(new SimBluetoothImpl());
                
		/**
		 * Install File Reader.
		 */
		FileReader.installImpl(new SimFileReaderImpl());
		
		/** 
		 * Install and initialize the screen.
		 */
		
		int screen_left = Integer.parseInt(System.getProperty("com.ixrador.screen.left","100"));
		// The screen position defaults to left 100, top 50; a non-numeric value makes parseInt
		// throw and ends main.
		int screen_top  = Integer.parseInt(System.getProperty("com.ixrador.screen.top","50"));

		SimScreen defaultScreen = new SimScreen(screen_left,screen_top);
		
		// Give the screen's hardware puppet to the hardware implementation.
		SimHardwareImpl.setPuppet(defaultScreen.getHardwarePuppet());
		Screen.installScreen(defaultScreen);
		
		/**
		 * Install the simulator font manager.
		 */
		FontManager.installImpl(new SimFontManagerImpl());

		/**
		 * Install the simulator codecs.
		 */
		ImageCodec.installGIFImpl(new SimGIFCodecImpl());
		ImageCodec.installJPEGImpl(new SimJPEGCodecImpl());
		ImageCodec.installPNGImpl(new SimPNGCodecImpl());
		
		Application.setAppImpl(new SimAppImpl());

		// The phone tests' scripted modem stands in for the modem when the simulator runs with
		// com.ixrador.ATInterface.useTestInterface = 1.
		if ("1".equals(System.getProperty("com.ixrador.ATInterface.useTestInterface")))
			ATInterface.installFactory(new TEST_ATInterface());
		else
			ATInterface.installFactory(new SimModemInterfaceFactory());


		// Data store recovery comes after the file reader and bundles are installed and before the
		// system app is initialized.
		SimHeap.recoverDataStores();
		DataStore.recoverDataStores();
		
		Bundle.checkForBundles();
		
		UtilFactory.installFactory(new SimUtilFactory());
		CryptoFactory.installFactory(new SimCryptoFactory());
		ObfuscationFactory.initFactory(new SimObfuscationFactory());


		Socket.installFactory(new SimSocketFactory());
		ObexPort.installImpl(new SimObexPortImpl());
		ObexPort.startListener();		
		
		Registrar.initializeSystemApp();
		
		AudioManager.installImpl(new SimAudioManagerImpl());
		VideoManager.installImpl(new SimVideoManagerImpl());
		
		SysApp.checkSoundProfileOnBoot();

		// The clock thread starts only after all implementations above are installed.
		hardware.startClockThread();

		// Send the initial network status events
		{
			// Two initial updates, GPRS and IP address, are sent with arguments 0 and 1 before
			// BootCommon.run takes over.
			NetworkStatus status = NetworkStatus.getInstance();
			status.sendEvent(new Event(status, NetworkStatus.EVENT_UPDATE_GPRS, 0, 1));
			status.sendEvent(new Event(status, NetworkStatus.EVENT_UPDATE_IPADDR, 0, 1));
		}

		// Menus are updated after the screen and all subsystems are installed, immediately before
		// BootCommon.run.
		AWTScreen.updateMenus();
		BootCommon.run();
	}
}
