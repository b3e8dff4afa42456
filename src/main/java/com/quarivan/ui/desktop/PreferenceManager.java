package com.quarivan.ui.desktop;

import com.quarivan.services.impl.PreferenceManagerImpl;

import java.io.IOException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * PreferenceManager extends PreferenceManagerImpl with the following features:
 * <p>
 * 
 * <li>Log error when initializing preferences
 */
public class PreferenceManager extends PreferenceManagerImpl
{
	/**
	 * 1 selects the applet path, 2 the JNLP path, and any other value the standalone path.
	 */
	private short appType = 1;
	private Desktop desktop;

        /**
         * Constructs a new PreferenceManager.
         * @param desktop The desktop in which this preference manager runs.
         * @param preferenceURLPath The preference URL path. If null in an applet,
         * it is obtained from desktop.getParameter("preferenceURL").
         */
	public PreferenceManager(Desktop desktop, String preferenceURLPath)
	{
		this.desktop = desktop;
		// desktop must not be null. It supplies the app type and, for applets, the code base and
		// parameters.
		appType = desktop.getAppType();
		
		String codeBasePath = null;

		// An IOException from any branch is only printed, and construction still completes.
		try {
		switch (appType)
		{
			case 1:
			{
				// Applet
				codeBaseURL = desktop.getCodeBase();
				if (preferenceURLPath == null) {
					preferenceURLPath = desktop.getParameter("preferenceURL");
				}
				codeBasePath = getProperty("codeBaseURL");
				if (codeBasePath != null) {
					// A malformed codeBaseURL property throws MalformedURLException, an
					// IOException caught below.
					codeBaseURL = new URL(codeBasePath);
				}
				loadPreference(preferenceURLPath);
				break;
			}
			case 2:
			{
				// JNLP Application
	            try
	            {
	                // This service exists only under Java Web Start. If it is unavailable,
	                // codeBaseURL stays unset and no preferences are loaded here.
	                BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
	            	codeBaseURL = bs.getCodeBase();
	            	loadPreference(preferenceURLPath);
	            }
	            catch (UnavailableServiceException ex)
	            {
	            	ex.printStackTrace();
	            	codeBasePath = "http://app.example/naf/";
	            }
	            break;
			}
			default:
				// Standalone
				initStandalone(preferenceURLPath);
		}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public Desktop getDesktop()
	{
		return this.desktop;
	}
}
