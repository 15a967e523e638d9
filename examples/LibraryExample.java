/*
 * Prints a few shared settings, one feature toggle's state and URL, then a French message; the
 * settings singleton is fetched first because it also supplies the text helper and product name
 * used at the end.
 */
import com.ibm.config.shared.SharedFeatureConstants;
import com.ibm.config.shared.SharedFeatureToggle;
import com.ibm.config.shared.SharedSettings;
import com.ibm.config.shared.TextProviderHelper;

import java.util.Locale;

/**
 * Reads a deployment's ConfigFS through the shared configuration library.
 * Run it as the README shows, with ConfigFS, Topology and DataFS set.
 */
public class LibraryExample {

	/**
	 * Any exception from the library calls propagates out of main and ends the run.
	 */
	public static void main(String[] args) throws Exception {
		SharedSettings settings = SharedSettings.getInstance();
		System.out.println("product_name : " + settings.getProperty("product_name"));
		System.out.println("help_url     : " + settings.getProperty("help_url"));
		System.out.println("footer URL   : " + settings.getFooterURL("files", "fr_FR"));
		// Prints only how many offerings there are, not their contents.
		System.out.println("offerings    : " + settings.allOfferings().length());

		SharedFeatureToggle features = SharedFeatureToggle.getInstance();
		String support = SharedFeatureConstants.FEATURE_SBS_SUPPORT;
		System.out.println(support + " enabled : " + features.isFeatureEnabled(support));
		System.out.println(support + " URL     : " + features.getUrl(support));

		TextProviderHelper text = settings.getTextProviderHelper("messages", Locale.FRANCE);
		// The product name is the single element of the argument array passed with the "welcome"
		// key.
		System.out.println("welcome (fr_FR) : " + text.getText("welcome", new String[] { settings.getProductName() }));
	}
}
