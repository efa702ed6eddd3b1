/*
 * Builds and hands out the plug-in's icon descriptors, resolving each icon under the bundle's
 * icons folder by a subfolder and a file name. Descriptors created through createManagedFromKey
 * during static initialization are staged in a map keyed by their string constant. The first call
 * to getImageRegistry moves them into a JFace ImageRegistry and drops the map; after that, get and
 * getDescriptor read from the registry. Other descriptors are plain fields, some wrapped so their
 * image data is loaded only once. Action helpers pick enabled and disabled variants from sibling
 * folders, and getImage maps a file type to an image.
 */
package com.zenvonor.x3.xdt.internal.common.ui;

import com.zenvonor.x3.xdt.common.core.X3FileType;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.osgi.framework.Bundle;

public class X3PluginImages {
	
	/*
	 * Root folder of the plugin icons.
	 */
	public final static IPath ICONS_PATH= new Path("$nl$/icons/full"); //$NON-NLS-1$
        
	/**
	 * Prepended to every managed image key; createManagedFromKey cuts exactly NAME_PREFIX_LENGTH
	 * characters off a key to recover the file name, so a key that does not start with this prefix
	 * would resolve to a wrong file.
	 */
	private final static String NAME_PREFIX= "com.zenvonor.x3.xdt.common.ui."; //$NON-NLS-1$
	/**
	 * Evaluates to 30, the character count of NAME_PREFIX, and must be declared after NAME_PREFIX
	 * so it is computed from the initialized string.
	 */
	private final static int    NAME_PREFIX_LENGTH= NAME_PREFIX.length();

        //registry of the managed images
	private static ImageRegistry	_imageRegistry = null;
	/**
	 * Holds managed descriptors until the registry exists. Its null initializer runs before the
	 * descriptor fields below because static initializers execute in textual order; moving this
	 * declaration after those fields would reset the map to null after it had been filled.
	 */
	private static HashMap<String, ImageDescriptor> _avoidSWTErrorMap = null;
	
	/**
	 * Subfolder names under ICONS_PATH. Folders starting with e and d hold the enabled and
	 * disabled variants of the same file name, as the paired link_with and refresh fields show.
	 */
	private final static String T_OBJ= "obj16"; //$NON-NLS-1$
	private final static String T_OVR= "ovr16"; //$NON-NLS-1$
        private final static String T_WIZBAN= "wizban"; //$NON-NLS-1$
        private final static String T_ELCL= "elcl16"; //$NON-NLS-1$
        private final static String T_DLCL= "dlcl16"; //$NON-NLS-1$
        private final static String T_ETOOL= "etool16"; //$NON-NLS-1$
        private final static String T_EVIEW= "eview16"; //$NON-NLS-1$

        //==================================================================
        //keys used to obtain images
        //==================================================================
        public static final String IMG_OBJS_STATEMENT 		= NAME_PREFIX + "statement.gif";
        public static final String IMG_OBJS_GLOBALVARS 		= NAME_PREFIX + "globalvars.gif";
        public static final String IMG_OBJS_MEMBERVARS 		= NAME_PREFIX + "membervars.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_TEMPLATE 		= NAME_PREFIX + "template.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_TABLEFIELDS 	= NAME_PREFIX + "tablefields.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_TABLEINDEX		= NAME_PREFIX + "tableindex.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_MASKFIELDS 		= NAME_PREFIX + "maskfields.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_SYSTEMVARS 		= NAME_PREFIX + "systemvars.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_COUNTERS 		= NAME_PREFIX + "counters.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_LOCALVARS 		= NAME_PREFIX + "localvars.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_FUNPROG			= NAME_PREFIX + "funprog.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_SUBPROG			= NAME_PREFIX + "subprog.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_LABEL 			= NAME_PREFIX + "label.gif"; //$NON-NLS-1$
        
        /**
         * These keys double as registry keys and, once the prefix is cut, as file names in obj16;
         * for example IMG_OBJS_X3_FILE resolves to icons/full/obj16/x3File.png.
         */
        public static final String IMG_OBJS_X3 		        = NAME_PREFIX + "X3.png"; //$NON-NLS-1$   
        public static final String IMG_OBJS_X3DOC_TAGS 		= NAME_PREFIX + "x3doc.gif";
        public static final String IMG_OBJS_LIBRARY 		= NAME_PREFIX + "library_obj.gif";
        public static final String IMG_OBJS_CUNIT_RESOURCE 	= NAME_PREFIX + "x3_resource_obj.gif"; //$NON-NLS-1$
        public static final String IMG_OBJS_X3_FOLDER 		= NAME_PREFIX + "folder_opened.gif";
        public static final String IMG_OBJS_X3_FOLDER_ROOT 	= NAME_PREFIX + "folderroot_obj.gif";
        public static final String IMG_OBJS_X3_FILE		= NAME_PREFIX + "x3File.png"; //$NON-NLS-1$
        public static final String IMG_OBJS_X3_STRUCTURE	= NAME_PREFIX + "x3Struct.png"; //$NON-NLS-1$
        public static final String IMG_OBJS_X3_BASE		= NAME_PREFIX + "x3Base.png"; //$NON-NLS-1$
        public static final String IMG_OBJS_X3_LOCALFILE	= NAME_PREFIX + "x3LocalFile.png"; //$NON-NLS-1$
        
        public static final String IMG_OBJS_X3_CONSOLE = NAME_PREFIX + "x3console_view.gif";
        
        public static final String IMG_OBJS_X3_CONDITIONAL_BRK = NAME_PREFIX + "x3conditional_brk.gif";
        
        public static final String IMG_OBJS_X3_EXCEPTION_BRK = NAME_PREFIX + "x3exception_brk.gif";

        //==================================================================
        //Descriptors (the previous keys are used to access the images
    	//through the descriptors)
        //==================================================================
        public static final ImageDescriptor DESC_OBJS_STATEMENT 		= createManagedFromKey(T_OBJ, IMG_OBJS_STATEMENT);
        /**
         * Each createManagedFromKey call also stages its descriptor under the full key. A new
         * managed icon therefore needs both an IMG_ key and a DESC_ field here, or get and
         * getDescriptor will not find it.
         */
        public static final ImageDescriptor DESC_OBJS_GLOBALVARS 		= createManagedFromKey(T_OBJ, IMG_OBJS_GLOBALVARS);
        public static final ImageDescriptor DESC_OBJS_MEMBERVARS 		= createManagedFromKey(T_OBJ, IMG_OBJS_MEMBERVARS);
        public static final ImageDescriptor DESC_OBJS_TEMPLATE 			= createManagedFromKey(T_OBJ, IMG_OBJS_TEMPLATE);
        public static final ImageDescriptor DESC_OBJS_TABLEFIELDS 		= createManagedFromKey(T_OBJ, IMG_OBJS_TABLEFIELDS);
        public static final ImageDescriptor DESC_OBJS_TABLEINDEX 		= createManagedFromKey(T_OBJ, IMG_OBJS_TABLEINDEX);
        public static final ImageDescriptor DESC_OBJS_MASKFIELDS 		= createManagedFromKey(T_OBJ, IMG_OBJS_MASKFIELDS);
        public static final ImageDescriptor DESC_OBJS_SYSTEMVARS 		= createManagedFromKey(T_OBJ, IMG_OBJS_SYSTEMVARS);
        public static final ImageDescriptor DESC_OBJS_COUNTERS 			= createManagedFromKey(T_OBJ, IMG_OBJS_COUNTERS);
        public static final ImageDescriptor DESC_OBJS_LOCALVARS 		= createManagedFromKey(T_OBJ, IMG_OBJS_LOCALVARS);
        public static final ImageDescriptor DESC_OBJS_FUNPROG			= createManagedFromKey(T_OBJ, IMG_OBJS_FUNPROG);
        public static final ImageDescriptor DESC_OBJS_SUBPROG			= createManagedFromKey(T_OBJ, IMG_OBJS_SUBPROG);
        public static final ImageDescriptor DESC_OBJS_LABEL				= createManagedFromKey(T_OBJ, IMG_OBJS_LABEL);
        
        public static final ImageDescriptor DESC_OBJS_X3 				= createManagedFromKey(T_OBJ, IMG_OBJS_X3);
        public static final ImageDescriptor DESC_OBJS_X3DOC_TAGS 		= createManagedFromKey(T_OBJ, IMG_OBJS_X3DOC_TAGS); 
        public static final ImageDescriptor DESC_OBJS_LIBRARY 			= createManagedFromKey(T_OBJ, IMG_OBJS_LIBRARY); 
        public static final ImageDescriptor DESC_OBJS_CUNIT_RESOURCE 	= createManagedFromKey(T_OBJ, IMG_OBJS_CUNIT_RESOURCE);
        public static final ImageDescriptor DESC_OBJS_X3_FOLDER 		= createManagedFromKey(T_OBJ, IMG_OBJS_X3_FOLDER);;
        public static final ImageDescriptor DESC_OBJS_X3_FOLDER_ROOT 	= createManagedFromKey(T_OBJ, IMG_OBJS_X3_FOLDER_ROOT);;
        public static final ImageDescriptor DESC_OBJS_X3_FILE 			= createManagedFromKey(T_OBJ, IMG_OBJS_X3_FILE);;
        public static final ImageDescriptor DESC_OBJS_X3_STRUCTURE 		= createManagedFromKey(T_OBJ, IMG_OBJS_X3_STRUCTURE);;
        public static final ImageDescriptor DESC_OBJS_X3_BASE 			= createManagedFromKey(T_OBJ, IMG_OBJS_X3_BASE);;
        public static final ImageDescriptor DESC_OBJS_X3_LOCALFILE 		= createManagedFromKey(T_OBJ, IMG_OBJS_X3_LOCALFILE);;

        public static final ImageDescriptor DESC_OBJS_X3_CONSOLE 		= createManagedFromKey(T_OBJ, IMG_OBJS_X3_CONSOLE);
        
        public static final ImageDescriptor DESC_OBJS_X3_CONDITIONAL_BRK 		= createManagedFromKey(T_OBJ, IMG_OBJS_X3_CONDITIONAL_BRK);
        
        public static final ImageDescriptor DESC_OBJS_X3_EXCEPTION_BRK 		= createManagedFromKey(T_OBJ, IMG_OBJS_X3_EXCEPTION_BRK);

        /**
         * Overlay descriptors are not registered; they are wrapped in CachedImageDescriptor so
         * their pixel data is read from the bundle once and reused on later getImageData calls.
         */
        public static final ImageDescriptor DESC_OVR_LOCKED = createUnManagedCached(T_OVR, "locked.gif"); //$NON-NLS-1$
        public static final ImageDescriptor DESC_OVR_READONLY = createUnManagedCached(T_OVR, "read_only.gif"); //$NON-NLS-1$
        public static final ImageDescriptor DESC_OVR_DISCONNECTED = createUnManagedCached(T_OVR, "disconnected.gif"); //$NON-NLS-1$
        /**
         * Unmanaged descriptors never enter the map or the registry, so get and getDescriptor
         * return null for them and callers must use the field itself.
         */
        public static final ImageDescriptor DESC_WIZBAN_NEW_X3PROJECT   = createUnManaged(T_WIZBAN, "newx3prj_wiz.png");  //$NON-NLS-1$

        //==================================================================
        //Descriptors of other images.
        //These images won't be used as keys of a registry
        //(ImageRegistry)
        //==================================================================
        public static final ImageDescriptor DESC_WIZBAN_NEW_X3FILE   = createUnManaged(T_WIZBAN, "newx3file_wiz.png");  //$NON-NLS-1$

		public static final ImageDescriptor SORT_BTN_IMAGE= createUnManaged(T_ELCL, "alphabetical_sort.gif");  //$NON-NLS-1$
		public static final ImageDescriptor DESC_ELCL_COLLAPSEALL= createUnManaged(T_ELCL, "collapseall.gif");  //$NON-NLS-1$
		public static final ImageDescriptor LEVEL_WARNING= createUnManaged(T_ELCL, "level_warning.gif"); //$NON-NLS-1$

		public static final ImageDescriptor LINK_WITH_EDITOR = createUnManaged(T_ELCL, "link_with.gif");  //$NON-NLS-1$
		/**
		 * Same file name as LINK_WITH_EDITOR, but taken from the dlcl16 folder for the disabled
		 * state.
		 */
		public static final ImageDescriptor DISABLE_LINK_WITH_EDITOR = createUnManaged(T_DLCL, "link_with.gif");  //$NON-NLS-1$
                
                public static final ImageDescriptor REFRESH = createUnManaged(T_ELCL, "refresh.gif");  //$NON-NLS-1$
		public static final ImageDescriptor DISABLE_REFRESH = createUnManaged(T_DLCL, "refresh.gif");  //$NON-NLS-1$
                public static final ImageDescriptor UNLOCK_FILE = createUnManaged(T_ELCL, "unlock.gif");  //$NON-NLS-1$
                
        public static final ImageDescriptor DESC_PROPERTIES_EDIT= createUnManagedCached(T_EVIEW, "propertiesedit.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_TAGS_DROPDOWN= createUnManaged(T_EVIEW, "tags.gif");  //$NON-NLS-1$
        
        public static final ImageDescriptor DESC_TAG_RESOURCE= createUnManaged(T_ETOOL, "tagRsc.gif");  //$NON-NLS-1$
                
        public static final ImageDescriptor DESC_GET_FILE= createUnManaged(T_ETOOL, "X3get.png");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_CLIENT_SESSION= createUnManaged(T_ETOOL, "clientSession.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_ATTACH_PROCESS= createUnManaged(T_ETOOL, "X3attach.png");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_USER_PARAMETERS= createUnManaged(T_ETOOL, "X3params.png");  //$NON-NLS-1$

        public static final ImageDescriptor DESC_MAIN_TAB= createUnManaged(T_OBJ, "x3.png");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_ARGUMENT_TAB= createUnManaged(T_EVIEW, "variable_tab.gif");  //$NON-NLS-1$

        public static final ImageDescriptor DEBUG_WATCH_EXP= createUnManaged(T_ELCL, "watch_exp.gif");  //$NON-NLS-1$

        public static final ImageDescriptor DESC_ACTIVATE_TRACING= createUnManaged(T_ELCL, "tracing.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_ACTIVATE_SERVER_TRACING= createUnManaged(T_ELCL, "serverTracing.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_GET_SERVER_TRACE= createUnManaged(T_ELCL, "getServerTrace.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_COPY_TO_CLIPBOARD= createUnManaged(T_ELCL, "copy_clipboard.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_CLEAR= createUnManaged(T_ELCL, "clear.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_SAVE= createUnManaged(T_ELCL, "save.gif");  //$NON-NLS-1$

        public static final ImageDescriptor DESC_DISABLE_ACTIVATE_TRACING= createUnManaged(T_DLCL, "tracing.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_DISABLE_ACTIVATE_SERVER_TRACING= createUnManaged(T_DLCL, "serverTracing.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_DISABLE_GET_SERVER_TRACE= createUnManaged(T_DLCL, "getServerTrace.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_DISABLE_COPY_TO_CLIPBOARD= createUnManaged(T_DLCL, "copy_clipboard.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_DISABLE_CLEAR= createUnManaged(T_DLCL, "clear.gif");  //$NON-NLS-1$
        public static final ImageDescriptor DESC_DISABLE_SAVE= createUnManaged(T_DLCL, "save.gif");  //$NON-NLS-1$

        public static final ImageDescriptor LINKED_FILES_VIEW_OPEN = createUnManaged(T_ELCL, "open_linked.gif"); //$NON-NLS-1$

	/**
	 * Delegates to another descriptor and keeps the first non-null ImageData it returns. A null
	 * result is not stored, so the delegate is asked again on the next call.
	 */
	private static final class CachedImageDescriptor extends ImageDescriptor
	{
		private final ImageDescriptor fDescriptor;
		private ImageData fData;

		public CachedImageDescriptor(ImageDescriptor descriptor)
		{
			fDescriptor= descriptor;
		}

		@Override
		public ImageData getImageData()
		{
			if (fData == null)
			{
				fData= fDescriptor.getImageData();
			}
			return fData;
		}
	}
        
    /**
     * Returns the registry's image for a key, creating the registry first if needed; a key that
     * was never registered yields null.
     */
    public static Image get(String key)
	{
                  ImageRegistry registry= getImageRegistry();
		 return registry == null ? null : getImageRegistry().get(key);
	}
        
        public static ImageDescriptor getDescriptor(String key)
	{
        	// Until the registry exists, the descriptors are still in the staging map, so they are
        	// read from there. Once the registry is built the map is null and must not be touched.
        	if(null == _imageRegistry){
        		return _avoidSWTErrorMap.get(key);
        	}
    		return getImageRegistry().getDescriptor(key);
        }
	

	/**
	 * Uses the dtool16 folder for the disabled image and etool16 for the normal and hover images
	 * of the action.
	 */
	public static void setToolImageDescriptors(IAction action, String iconName)
	{
		setImageDescriptors(action, "tool16", iconName); 	//$NON-NLS-1$
	}

	/**
	 * Same as setToolImageDescriptors, but with the dlcl16 and elcl16 folders.
	 */
	public static void setLocalImageDescriptors(IAction action, String iconName)
	{
		setImageDescriptors(action, "lcl16", iconName);  	//$NON-NLS-1$
	}
        
        /**
         * Lazily creates the registry on the first call, copies every staged descriptor into it
         * under the same key, then drops the map. The no-argument ImageRegistry constructor
         * requires an SWT Display on the calling thread, so deferring it keeps class loading,
         * which builds all descriptor fields, free of that requirement.
         */
        public static ImageRegistry getImageRegistry()
	{
            if(null == _imageRegistry){
                _imageRegistry = new ImageRegistry();
                Iterator<String> iter = _avoidSWTErrorMap.keySet().iterator();
                while(iter.hasNext()){
                    String key = iter.next();
                	_imageRegistry.put(key, _avoidSWTErrorMap.get(key));
                }
                // From here on the map is gone; a later createManaged call would start a new map
                // that the registry never reads, which is why that method logs an error.
                _avoidSWTErrorMap = null;
            }         
            return _imageRegistry;
	}
        
        private static void setImageDescriptors(IAction action, String type, String relPath)
	{
		// The disabled icon is looked up without fallback. A missing file in the d folder
		// therefore leaves the action's disabled image unchanged instead of showing the
		// missing-image marker.
		ImageDescriptor id = create("d" + type, relPath, false); //$NON-NLS-1$
		if (id != null)
		{ 
			action.setDisabledImageDescriptor(id);
		}
		// The enabled lookup falls back to the missing-image descriptor, so the action always
		// receives a non-null descriptor for both its normal and hover images.
		ImageDescriptor descriptor= create("e" + type, relPath, true); //$NON-NLS-1$
		action.setHoverImageDescriptor(descriptor);
		action.setImageDescriptor(descriptor);  
        }
        
       private static ImageDescriptor createManagedFromKey(String prefix, String key)
       {
		// Strips NAME_PREFIX to get the file name while keeping the full key for lookup. For
		// example, key NAME_PREFIX + "label.gif" with prefix obj16 loads
		// icons/full/obj16/label.gif and is stored under the full key.
		return createManaged(prefix, key.substring(NAME_PREFIX_LENGTH), key);
        }

        /**
         * Resolves the descriptor with the missing-image fallback and stages it under key, so the
         * map never holds a null value.
         */
        private static ImageDescriptor createManaged(String prefix, String name, String key)
        {
                ImageDescriptor result= create(prefix, name, true);
                // descriptors are kept in a map until the registry is created
                if (_avoidSWTErrorMap == null)
                {
                        _avoidSWTErrorMap= new HashMap<String, ImageDescriptor>();
                }

                _avoidSWTErrorMap.put(key, result);
                // Reaching this point with a registry means the descriptor went into a map the
                // registry has already consumed, so it is logged as an error; the descriptor is
                // still returned to the caller.
                if (_imageRegistry != null)
                {
                    CommonUIPlugin.logError("Image registry already defined");
                }
                return result;
        }	

	private static ImageDescriptor create(String prefix, String name, boolean useMissingImageDescriptor)
	{
		// ICONS_PATH begins with the $nl$ segment, which FileLocator.find expands to search
		// locale-specific folders before the unlocalized path.
		IPath path= ICONS_PATH.append(prefix).append(name);
                return createImageDescriptor(CommonUIPlugin.getDefault().getBundle(), path, useMissingImageDescriptor);
 	}
	
	private static ImageDescriptor createUnManaged(String prefix, String name)
	{
		return create(prefix, name, true);
	}
	
	private static ImageDescriptor createUnManagedCached(String prefix, String name)
	{
		return new CachedImageDescriptor(create(prefix, name, true));
	}
	
	/**
	 * Returns a URL-backed descriptor if the bundle contains the file. Otherwise it returns either
	 * the shared missing-image descriptor or null, depending on the flag. Within this class, only
	 * the disabled action icons request null.
	 */
	public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path, boolean useMissingImageDescriptor)
	{
		URL url= FileLocator.find(bundle, path, null);
		if (url != null)
		{
			return ImageDescriptor.createFromURL(url);
		}
		if (useMissingImageDescriptor)
		{
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return null;
	}
        
        /**
         * Determines the image to be used for this file type
         * @param type the file type
         * @return the appropriate image for this file type
         */
        public static Image getImage(X3FileType type)
        {
           // A null type, or any type other than source and structure, falls through to the
           // base-file image.
           if(type != null){
              if(X3FileType.SOURCE_TYPE.equals(type)){
                 // The lookup goes through the plug-in's descriptor-keyed registry rather than
                 // _imageRegistry, so the DESC_ field is passed here instead of an IMG_ key.
                 return CommonUIPlugin.getImageDescriptorRegistry().get(DESC_OBJS_X3_FILE);
              }else if(X3FileType.STRUCTURE_TYPE.equals(type)){
                 return CommonUIPlugin.getImageDescriptorRegistry().get(DESC_OBJS_X3_STRUCTURE);
              }
           }
           //the default file type is 'base file type'
           return CommonUIPlugin.getImageDescriptorRegistry().get(DESC_OBJS_X3_BASE);
        }

}
