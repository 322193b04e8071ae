/*
 * Finds a resource id by reflection on the generated R class of the given package.
 */
package com.bradelix.utils;

public class ResourceIdLookup {
	
	// returns the android resource id from it's class and name.
	//example, getResourceId("com.userapp", "attr", "attr_id");
	public static int getResourceId(String pkgName, String classname, String name)
	{
		int id = 0;
		
		try {
			Class<?> rCls = Class.forName(pkgName + ".R");
		    // getClasses lists only public nested classes such as R$attr; the text after '$' is
		    // matched against classname.
		    Class<?>[] classes = rCls.getClasses();
		
		    Class<?> desireClass = null;
		
		    for (int i = 0; i < classes.length; ++i) {
		      if (classes[i].getName().split("\\$")[1].equals(classname)) {
		        desireClass = classes[i];
		
		        break;
		      }
		    }
	
		    // The id stays 0 when the R class, nested class or field is absent or unreadable;
		    // those reflection errors are only printed.
		    if (desireClass != null) id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		return id;
	}

}
