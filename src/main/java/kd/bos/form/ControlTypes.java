/*
 * Keeps a process-wide map from simple class name to IDataEntityType and converts objects to and
 * from JSON and XML strings. The static initializer creates the map, then tries to load three
 * classes by name. A failure in any load is logged and the rest still run, so this class
 * initializes even when one is absent. register resolves a class and stores its entity type, and
 * getDataEntityType looks it up. Each conversion method builds a fresh serializer over a new
 * FormDcBinder with full locale values switched on.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ControlTypes
{
	/**
	 * Keyed by simple class name only; HashMap.put replaces an existing entry, so a later class
	 * with the same simple name from another package takes over the slot.
	 */
	private static Map<String, IDataEntityType> types;
	private static final Log log = LogFactory.getLog(ControlTypes.class);

	static 
	{
		types = new HashMap<String, IDataEntityType>();
		try
		{
			// The one-argument Class.forName also initializes the class, running its static
			// blocks; catching Throwable means a missing class or a linkage error is logged and
			// the remaining loads still run.
			Class.forName("kd.bos.form.CoreControlTypes");
		}
		catch (Throwable t)
		{
			log.error("类加载失败 :" + t.getMessage(),t);
		}
		
        try
        {
            Class.forName("kd.svc.ControlTypes");
        }
        catch (Throwable t)
        {
            log.error("类加载失败 :" + t.getMessage(),t);
        }
        
        try
        {
            Class.forName("kd.bos.custom.designer.ExtControlTypes");
        }
        catch (Throwable t)
        {
            log.error("类加载失败 :" + t.getMessage(),t);
        }
        
	}
	
	private ControlTypes()
	{
		
	}
	
	@KSMethod
	public static void register(String claszName)
	{
		register(TypesContainer.getOrRegister(claszName));
	}
	
    public static void register(Class<?> clasz)
    {
        try
        {
            // For a null clasz, getSimpleName throws, the catch logs the name as null, and the map
            // is left unchanged; a failure inside getDataEntityType is handled the same way.
            types.put(clasz.getSimpleName(), OrmUtils.getDataEntityType(clasz));
        }
        catch (Throwable t)
        {
            String className = (clasz== null ? "null" : clasz.getName());
            log.error("类解析失败(" + className + "):" + t.getMessage(),t);
        }
    }
	
	public static IDataEntityType getDataEntityType(String name)
	{
		// Returns null when no class with this simple name was registered.
		return types.get(name);
	}
	
    public static String toJsonString(Object type)
    {
    	DcJsonSerializer ser = new DcJsonSerializer(getFormDcBinder());
		ser.setIsLocaleValueFull(true);
		return ser.serializeToString(type, null);
    }

    public static String toXmlString(Object type)
    {
    	DcxmlSerializer ser = new DcxmlSerializer(getFormDcBinder());
		ser.setIsLocaleValueFull(true);
		return ser.serializeToString(type, null);
    }

    public static <T extends Control> T fromJsonString(String str)
    {
    	DcJsonSerializer ser = new DcJsonSerializer(getFormDcBinder());
		ser.setIsLocaleValueFull(true);
		// The cast to T is unchecked, so a mismatched type surfaces as a ClassCastException where
		// the caller assigns the result, not here.
		return (T)ser.deserializeFromString(str, null);
    }
    
    public static Object fromMap(Map<String, Object> map)
    {
    	DcJsonSerializer ser = new DcJsonSerializer(getFormDcBinder());
		ser.setIsLocaleValueFull(true);
		return ser.deserializeFromMap(map, null);
    }
    
    public static Object fromJsonStringToObj(String str)
    {
    	DcJsonSerializer ser = new DcJsonSerializer(getFormDcBinder());
		ser.setIsLocaleValueFull(true);
		return ser.deserializeFromString(str, null);
    }
    
    public static Object fromXMLString(String str)
    {
    	DcxmlSerializer ser = new DcxmlSerializer(getFormDcBinder());
		ser.setIsLocaleValueFull(true);
		return ser.deserializeFromString(str, null);
    }
    
    private static FormDcBinder getFormDcBinder()
    {
    	return new FormDcBinder();
    }
}
