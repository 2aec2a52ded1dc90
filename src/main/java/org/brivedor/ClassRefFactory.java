/*
 * Turns text descriptions of types and members into reflection objects for one owner class.
 * loadClass resolves names through a table of primitive names and the owner's class loader.
 * createMember parses a hex index and colon-separated lists into a member descriptor.
 * createInstruction numbers instructions in order for each factory. The primitive table is filled
 * by the static initializer, which runs after the table's own initializer because static
 * initializers run in textual order.
 */
package org.brivedor;

import java.util.Hashtable;
import java.util.StringTokenizer;

public final
class ClassRefFactory
{	
	static Class classNotFoundClass;

	// "*" stands for no class; an unknown class name resolves to ClassNotFoundException's class
	static
	Class loadClass(String className, ClassLoader loader)
	{
		Class cls;
		if (className.equals("*")) return null;
		// Primitive names are checked first because Class.forName cannot resolve names such as
		// "int".
		cls = (Class)primitiveTypes.get(className);
		if (cls != null) return cls;
		try {
			// Without a loader, Class.forName uses the caller's loader and initializes the class;
			// with a loader, the class is loaded without being initialized.
			if (loader == null)	cls = Class.forName(className);
			else				cls = Class.forName(className, false, loader);
		} catch (ClassNotFoundException ex) {
			if (classNotFoundClass == null) {
				classNotFoundClass = classForName("java.lang.ClassNotFoundException");
			}
			cls = classNotFoundClass;
		}
		return cls;
	}
	
	static
	Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Turns the checked exception into an unchecked NoClassDefFoundError with the same
			// message, so callers need no throws clause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	public
	ClassRefFactory(String name, Class owner)
	{
		this.name = name;
		this.owner = owner;
		nextIndex = 0;
		// Every name this factory resolves goes through the owner's class loader. A null loader,
		// as for bootstrap classes, makes loadClass fall back to Class.forName(name).
		classLoader = owner.getClassLoader();
	}
	
	public
	org.weaver.lang.Invocation.Instruction createInstruction(String retType, org.weaver.lang.Descriptor desc, int invCode)
	{
		// Each call takes the next index, so the instructions from one factory get 0, 1, 2 in the
		// order they are created. invCode is passed to newInvoker as its count, with index -1.
		return new InvocationImpl.InstructionImpl(nextIndex++, retType, desc, newInvoker(invCode, -1));
	}
	
	public static
	org.weaver.lang.Invocation createNoArgs(org.weaver.lang.Invocation.Instruction inst, Object retReader, Object store)
	{
		return new InvocationImpl(inst, retReader, store, emptyArgs);
	}

	public static
	org.weaver.lang.Invocation createWithArg(org.weaver.lang.Invocation.Instruction inst, Object retReader, Object store, Object arg0)
	{
		return new InvocationImpl(inst, retReader, store, new Object[] {arg0});
	}

	static
	Hashtable primitiveTypes = new Hashtable();

	// idx is hexadecimal; args, argNames and exceptions are ':'-separated lists
	public org.weaver.lang.reflect.MemberDescriptor createMember(String idx, String name, String owner,
								String args, String argNames, String exceptions, String retType)
	{
		int index;
		Class cowner;
		int count, ii;
		Class[] cargs;
		StringTokenizer tokens;
		String[]cargNames;
		Class[] cexceptions;
		Class cretType;
		
		{
			// Parsed as hexadecimal, so "1A" gives 26.
			index = Integer.parseInt(idx, 16);
			cowner = loadClass(owner, classLoader);
			
			// StringTokenizer drops empty tokens, so an empty list gives a zero-length array, and
			// a "*" entry gives a null element.
			tokens = new StringTokenizer(args, ":");
			count = tokens.countTokens();
			cargs = new Class[count];
			for (ii = 0; ii < count; ++ii) {
				cargs[ii] = loadClass(tokens.nextToken(), classLoader);
			}
			
			tokens = new StringTokenizer(argNames, ":");
			count = tokens.countTokens();
			cargNames = new String[count];
			for (ii = 0; ii < count; ++ii) {
				cargNames[ii] = tokens.nextToken();
			}
			
			tokens = new StringTokenizer(exceptions, ":");
			count = tokens.countTokens();
			cexceptions = new Class[count];
			for (ii = 0; ii < count; ++ii) {
				cexceptions[ii] = loadClass(tokens.nextToken(), classLoader);
			}

			cretType = loadClass(retType, classLoader);
		}

		return new MemberDescriptorImpl(	index, name, 
							cowner, cargs, cargNames, 
							cexceptions, cretType
				);
	}
	
	public
	org.weaver.lang.reflect.Invoker newInvoker(int count, int index)
	{
		return new InvokerImpl(owner, name, count);
	}
	
	String name;
	Class owner;
	int nextIndex;
	ClassLoader classLoader;
	
	static 
	{
		primitiveTypes.put("void", Void.TYPE);
		primitiveTypes.put("boolean", Boolean.TYPE);
		primitiveTypes.put("byte", Byte.TYPE);
		primitiveTypes.put("char", Character.TYPE);
		primitiveTypes.put("short", Short.TYPE);
		primitiveTypes.put("int", Integer.TYPE);
		primitiveTypes.put("long", Long.TYPE);
		primitiveTypes.put("float", Float.TYPE);
		primitiveTypes.put("double", Double.TYPE);
	}

	private static Object[] emptyArgs = new Object[0];
}
