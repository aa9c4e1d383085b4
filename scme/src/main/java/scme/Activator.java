package scme;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import scme.hooks.ScmeResourceChangeReporter;
import scme.util.ScmeUtil;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
    // The plug-in ID
    public static final String PLUGIN_ID = "ScmeTest";

    /**
     * These int values are combo indices in CommandPreferencePage: 1 is "n" for kwx and remove,
     * and 0 is "off" for debug.
     */
    public static final String KWX_PREFERENCE = "kwx"; 
    public static final int KWX_PREFERENCE_SELECTION = 1;

    public static final String REMOVE_PREFERENCE = "remove"; 
    public static final int REMOVE_PREFERENCE_SELECTION = 1;

    public static final String DEBUG_PREFERENCE = "debug";
    public static final int DEBUG_PREFERENCE_SELECTION = 0;


    // The shared instance
    private static Activator plugin;

    // Added at start and removed at stop
    private IResourceChangeListener listener;
    
    /**
     * The constructor
     */
    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {

	super.start(context);

	// The shared instance is set only after super.start, so getDefault returns null before start
	// and after stop.
	plugin = this;
	listener = new ScmeResourceChangeReporter();

	// We are interested only in POST CHANGE events
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);

        // The platform no longer calls initializeDefaultPreferences, so the defaults are set here
        initializeDefaultPreferences(getPreferenceStore());

        //init the debug flag in the ScmeUtil file
        ScmeUtil.setDebugFlag(this.getDebugPreference());
        
    }

    @Override
    public void stop(BundleContext context) throws Exception {
	ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	plugin = null;
	super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
	return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
	return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    
    /**
     * These defaults cover any key with no explicit value. getInt returns them until setValue
     * stores something else.
     */
    protected void initializeDefaultPreferences(IPreferenceStore store) {
    	//provide a default for the preference store
    	store.setDefault(KWX_PREFERENCE, KWX_PREFERENCE_SELECTION);
    	store.setDefault(REMOVE_PREFERENCE, REMOVE_PREFERENCE_SELECTION);
    	store.setDefault(DEBUG_PREFERENCE, DEBUG_PREFERENCE_SELECTION);
    }
    
    public void setKeyWordsPreference(int selection){
	// The selection is stored as given, with no range check. Callers pass combo indices.
	this.getPreferenceStore().setValue(KWX_PREFERENCE, selection);
    }

    public void setRemovePreference(int selection){
	this.getPreferenceStore().setValue(REMOVE_PREFERENCE, selection);
    }
    
    public void setDebugPreference(int selection){
	this.getPreferenceStore().setValue(DEBUG_PREFERENCE, selection);
    }
    
    public int getRemovePreference(){
	return(this.getPreferenceStore().getInt(REMOVE_PREFERENCE));
    }

    public int getKeyWordsPreference(){
	return(this.getPreferenceStore().getInt(KWX_PREFERENCE));
    }

    public int getDebugPreference(){
	return(this.getPreferenceStore().getInt(DEBUG_PREFERENCE));
    }
    
    /**
     * The default getters back the Restore Defaults button, which reads these values rather than
     * the current ones.
     */
    public int getDefaultRemovePreference(){
	return(this.getPreferenceStore().getDefaultInt(REMOVE_PREFERENCE));
    }

    public int getDefaultKeyWordsPreference(){
	return(this.getPreferenceStore().getDefaultInt(KWX_PREFERENCE));
    }

    public int getDefaultDebugPreference(){
	return(this.getPreferenceStore().getDefaultInt(DEBUG_PREFERENCE));
    }
    
    
}
