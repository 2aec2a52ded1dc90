/*
 * Turns formula operand text into configured Operand objects. When the class is loaded, a static
 * block scans the fixed availableOperands array by reflection. It maps each class's token
 * annotation or first-argument filter to the class, and maps each class's annotated argument
 * indexes to fields; these static maps are only read after that. parseOperand splits text such as
 * "$T{a,b}" into a type and an argument list, picks a class by type and then by first argument,
 * and instantiates it. It converts each argument into the field for its index, parsing
 * Operand-typed arguments recursively as nested operands. Each operand gets this instance's
 * context, task manager and owner expression, and a failed build yields an empty ConstantOperand.
 */
package com.cyvavik.umovandroid.lib.expressions.operand;

import android.content.Context;
import android.util.Log;

import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.connector.ConnectorOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.customEntity.CustomEntityOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.device.DeviceOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.AddressFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.AlternativeIdFromCurrentActivityTaskOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CMC7FunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CNPJFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CPFFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CTEFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CheckerDigitFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CheckinStartTimeOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CheckoutDistanceOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.ConcatenateSectionFieldFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.ConvertNumberToTimeFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CountSelectedListElementsFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentActivityTaskFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentDateFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentDayOfMonthFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentDayOfWeekFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentGeopositionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentHourOfDayFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentMinuteFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentMonthFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentSecondFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentSectionFieldFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentSectionFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentTimeFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentYearFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CustomEntityMultipleFilterFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.EmailFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.EmptyFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.FullLocationAddressOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.FullPersonAddressOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.LinearDistanceBetweenCoordinatesFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.ListElementsWithAnswerFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.LocationGeocoordinateFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.ModuleFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.SectionFieldMaxFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.SectionFieldMinFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.SectionFieldSumFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.SplitFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.group.GroupOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.location.LocationOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.person.PersonOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.subgroup.SubgroupOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.task.TaskOperand;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Vector;

public class OperandParser
{
	/**
	 * Token to operand class, filled only from classes without a first-argument filter; a token
	 * repeated across classes keeps the class listed last in availableOperands.
	 */
	private static HashMap<String, Class<?>> operandsClassesByToken;
	/**
	 * Value of the first argument to operand class, used when the type token finds nothing; a
	 * repeated filter value keeps the class listed last.
	 */
	private static HashMap<String, Class<?>> macrosOperandsClassesByFirstArgument;
	/**
	 * For each listed class, the argument position (the FormulaOperandArg value) to the field that
	 * receives that argument.
	 */
	private static HashMap<Class<?>, HashMap<Integer, Field>> operandsFieldsByClassAndIndex;
	/**
	 * Per-instance state, passed to every operand this parser builds, including nested ones.
	 */
	private Context context;
	private TaskExecutionManager taskExecutionManager;
	
	/**
	 * Only these classes can be produced by the parser, and their order decides which class wins
	 * when two share a token or filter value.
	 */
	private static final Class<?>[] availableOperands = new Class<?>[] {
		ConstantOperand.class, FieldOperand.class, ItemOperand.class, TaskOperand.class, LocationOperand.class, PersonOperand.class,
		CustomEntityOperand.class, ConnectorOperand.class, DeviceOperand.class, CurrentSecondFunctionOperand.class,
		CurrentMinuteFunctionOperand.class, CurrentHourOfDayFunctionOperand.class, CurrentDayOfMonthFunctionOperand.class,
		CurrentMonthFunctionOperand.class, CurrentYearFunctionOperand.class, CurrentDateFunctionOperand.class, 
		CurrentTimeFunctionOperand.class, SectionFieldSumFunctionOperand.class, LocationGeocoordinateFunctionOperand.class,
		CMC7FunctionOperand.class, CurrentActivityTaskFunctionOperand.class, CurrentSectionFunctionOperand.class,
		CurrentSectionFieldFunctionOperand.class, CNPJFunctionOperand.class, CurrentGeopositionOperand.class,
		SectionFieldMaxFunctionOperand.class, SectionFieldMinFunctionOperand.class, ModuleFunctionOperand.class,
		CPFFunctionOperand.class,ConcatenateSectionFieldFunctionOperand.class, CountSelectedListElementsFunctionOperand.class,
		AddressFunctionOperand.class, CheckinStartTimeOperand.class, CheckoutDistanceOperand.class, 
		ListElementsWithAnswerFunctionOperand.class, CheckerDigitFunctionOperand.class, SplitFunctionOperand.class,
		EmailFunctionOperand.class, LinearDistanceBetweenCoordinatesFunctionOperand.class, EmptyFunctionOperand.class,
		SubgroupOperand.class, GroupOperand.class, CurrentDayOfWeekFunctionOperand.class, ConvertNumberToTimeFunctionOperand.class,
		CustomEntityMultipleFilterFunctionOperand.class, CTEFunctionOperand.class, AlternativeIdFromCurrentActivityTaskOperand.class,
		FullLocationAddressOperand.class, FullPersonAddressOperand.class
	};
	
	/**
	 * Runs once at class initialization, so the lookup maps are complete before any constructor or
	 * parse call.
	 */
	static 
	{
		loadOperandsClasses();
		loadOperandsFields();
	}
	
	private static void loadOperandsClasses()
	{
		operandsClassesByToken = new HashMap<String, Class<?>>();
		macrosOperandsClassesByFirstArgument = new HashMap<String, Class<?>>();
		Class<?> operandClass;
		
		for (Class<?> op : availableOperands)
		{
			operandClass = op;
			// A class with a first-argument filter is registered only under that filter, even if
			// it also carries a token annotation.
			FormulaOperandFirstArgFilter filter = operandClass.getAnnotation( FormulaOperandFirstArgFilter.class );
			if ( filter != null )
			{
				macrosOperandsClassesByFirstArgument.put( filter.value(), operandClass );
			}
			else
			{
				FormulaOperandToken att = operandClass.getAnnotation( FormulaOperandToken.class ); 
				// A class with neither annotation is never selected by lookup, though its fields
				// are still mapped below.
				if ( att != null ) 
					for (String token : att.value()) operandsClassesByToken.put( token, operandClass );
			}
		}
	}

	private static void loadOperandsFields()
	{
		operandsFieldsByClassAndIndex = new HashMap<Class<?>, HashMap<Integer, Field>>();
		for (Class<?> op : availableOperands)
			{
				 
					Class<?> operandClass = op;
					// getDeclaredFields returns only fields declared on the class itself, so
					// argument fields inherited from a superclass are not mapped.
					Field[] operandClassFields = operandClass.getDeclaredFields();
					HashMap<Integer, Field> map = new HashMap<Integer, Field>();
					for (Field field : operandClassFields)
					{
						if (field.isAnnotationPresent(FormulaOperandArg.class))
						{
							try
							{
								// Lets field.set later write private argument fields.
								field.setAccessible(true);
								// If two fields share an index, the one seen later replaces the
								// earlier, and the JVM does not fix the order of
								// getDeclaredFields.
								map.put(field.getAnnotation(FormulaOperandArg.class).value(), field);
							}
							catch (Exception e)
							{
								Log.i("uMov", "Can't add field to field cache");
								e.printStackTrace();
							}
						}
					}
					// Every listed class gets an entry, possibly an empty map, so lookups by a
					// listed class never return null.
					operandsFieldsByClassAndIndex.put(operandClass, map);
			}
	}
	
	public OperandParser(Context context, TaskExecutionManager taskExecutionManager)
	{
		// A null context is only logged; the field stays null and that null is handed to every
		// operand built.
		if ( context == null ) Log.i("uMov", " ********* context is null");
		else
			this.context = context;
		this.taskExecutionManager = taskExecutionManager;
	}
	
	public OperandDescriptor parseOperandDescriptor(String str)
	{
		OperandDescriptor desc = new OperandDescriptor();
		
		String[] split = this.splitTypeAndArguments(str);
		// split[0] is null only when the text starts with '$' but has no '{', or '{' is its last
		// character; such text is then kept whole as one argument with an empty type.
		if ( split[0] == null )
		{
			split[0] = "";
			split[1] = str;
		}
		desc.setType(split[0]);
		
		Vector<String> args;
				
		if ( desc.getType().equals("") )
		{
			args = new Vector<String>();
			args.addElement( split[1] );
		}
		else
			args = this.splitArguments(split[1], desc.getType());
				
		// Guarantees args.get(0) exists, which the first-argument lookup in getClassForOperand
		// relies on.
		if ( args.isEmpty() ) args.addElement("");
		desc.setArgs( args );
		
		return desc;
	}
	
	public Operand parseOperand(String str, ExpressionVO owner)
	{
		OperandDescriptor desc = this.parseOperandDescriptor(str);
		// When no class matches, the creation step fails and returns null, and injectOperandArgs
		// then does nothing.
		Operand op = this.createInstanceOfOperandClass( getClassForOperand(desc), desc );
		this.injectOperandArgs( op, desc, owner );
		
		// Fallback so callers always receive a usable operand even when lookup, creation or
		// instantiation failed.
		if ( op == null ) op = new ConstantOperand("");
		op.setContext(this.context);
		op.setTaskExecutionManager(this.taskExecutionManager);
		op.setOwnerExpression(owner);
		return op;
	}

	private Class<?> getClassForOperand( OperandDescriptor desc )
	{
		Class<?> clss = operandsClassesByToken.get( desc.getType() );
		if ( clss == null )
		{
			// Example: for "$X{abc,1}" with no class under token "X", the class registered for
			// first argument "abc" is used, if any.
			clss = macrosOperandsClassesByFirstArgument.get( desc.getArgs().get(0) );
		}
		return clss;			
	}
	
	private Operand createInstanceOfOperandClass(Class<?> operandClass, OperandDescriptor desc)
	{
		Operand op = null;
		
		try
		{
			// Requires an accessible no-argument constructor; a null class throws here too, and
			// the catch turns any failure into a null result.
			op = (Operand) operandClass.newInstance();
		}
		catch (Exception e)
		{
			Log.i("uMov", "Can't create the operand of the formula.");
			e.printStackTrace();
		}
		
		return op;
	}
	
	public void injectOperandArgs(Operand operandObj, OperandDescriptor desc, ExpressionVO owner)
	{	
		if ( operandObj != null )
		{
			try
			{
				Object arg;
				// Looked up by the runtime class, so only classes listed in availableOperands have
				// a field map.
				HashMap<Integer, Field> map = operandsFieldsByClassAndIndex.get( operandObj.getClass() );	
				
				// Each argument is handled in its own try, so one bad argument, such as
				// non-numeric text for a long field, is logged and skipped while the rest are
				// still set.
				for (int i = 0; i < desc.getArgs().size(); i++)
				{
					try
					{
						// Argument i goes to the field annotated with index i; arguments with no
						// matching field are ignored, and fields with no argument keep their
						// defaults.
						Field field = map.get(i);	
						if ( field != null )
						{
							arg = this.convertStringToType((String) desc.getArgs().get(i), field.getType(), owner);
							field.set(operandObj, arg);
							
							// Operand arguments are also recorded as nested operands of the
							// parent, besides being stored in their field.
							if ( arg != null && arg instanceof Operand )
							{
								operandObj.getNestedOperands().add( (Operand) arg );
							}
						}
					}
					catch (Exception e)
					{
						Log.i("uMov", "Can't set the value of the arg into the operand of the formula.");
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				Log.i("uMov", "Can't inject the args into the Operand object.");
				e.printStackTrace();
			}
		}
	}
	
	private Object convertStringToType(String arg, Class<?> type, ExpressionVO owner)
	{
		Object convertedValue = null;
		
		if (type == String.class )
		{
			convertedValue = arg;
		}
		else if ( type == Long.class || type == long.class )
		{
			// Throws NumberFormatException on non-numeric text, which the caller's per-argument
			// catch handles.
			convertedValue = Long.parseLong(arg);
		}
		else if ( type == Integer.class || type == int.class )
		{
			convertedValue = Integer.parseInt(arg);
		}
		else if ( type == Operand.class )
		{
			// Recursive parse with a fresh parser sharing this context and task manager; the
			// nested operand gets the same owner expression as its parent.
			convertedValue = new OperandParser(this.context, this.taskExecutionManager).parseOperand(arg, owner);
		}
		
		// Only String, int/Integer, long/Long and exactly Operand are converted; a field of any
		// other type, including an Operand subclass, receives null.
		return convertedValue;
	}
	
	public String[] splitTypeAndArguments(String str)
	{
		String[] split = new String[2];
		
		// Example: "$F{12,3}" gives type "F" and arguments "12,3". The last character is dropped
		// as the closing brace without checking what it is.
		if ( (str != null) && (str.startsWith("$")) )
		{
			int pos = str.indexOf("{");
			// The guard keeps substring from running past the end when '{' is the last character;
			// in that case both results stay null.
			if ( (pos != -1) && (pos < str.length()-1) )
			{
				split[0] = str.substring(1, pos);
				split[1] = str.substring(pos+1, str.length()-1);
			}
		}
		else
		{
			split[0] = "";
			// Text without a leading '$' is a plain constant: empty type, with the whole text (or
			// "" for null) as the argument part.
			split[1] = ( str == null ) ? "" : str ;
		}

		return split;
	}
	
	public Vector splitArguments(String str, String type)
	{	
		// Type "M" splits its arguments on ';', every other type on ','; the type must not be
		// null.
		return splitArguments(str, type.equals("M") ? ';' : ',');
	}
	
	// Splits on the separator, keeping nested "${...}" operands whole.
	public Vector splitArguments(String str, char separator)
	{	
		Vector result = new Vector();
		int separatorIndex, qtd, dollarIndex;
		String buff;

		// Each pass removes one argument and its separator from the front of str; the loop stops
		// when no separator is left, and the remainder is appended after the loop.
		while ((str != null) && (str.length() > 0))
		{
			separatorIndex = str.indexOf(separator);
			
			if (separatorIndex != -1)
			{
				dollarIndex = str.indexOf("$");
				// This is always equal to separatorIndex, so the test below asks whether a '$' comes before
				// the first separator.
				qtd = str.substring(0, separatorIndex + 1).indexOf(separator);

				// A '$' before the first separator means the next argument may be a nested operand
				// whose braces contain separators.
				if ( ( dollarIndex != -1 ) && ( dollarIndex <  qtd ) )
				{
					buff = "";
					qtd = 1;
					
					// If the first '}' comes before the separator, the nested operand closes
					// before it and can be cut at the separator like a plain argument, e.g.
					// "$F{1},x" gives "$F{1}" and "x".
					if ( str.indexOf ("}") < separatorIndex )
					{
						result.addElement ( str.substring(0,separatorIndex) );
						str = str.substring(separatorIndex + 1);
					}
					else
					{
						// Copies through the first '{' and then consumes characters while counting
						// braces until they balance. Example with ',': "${A{x,y}},z" gives
						// "${A{x,y}}" and then "z". An unclosed '{' takes the rest of the
						// string.
						buff = str.substring(0, str.indexOf("{") + 1 );
						str = str.substring( buff.length() );
						
						while ( ( qtd > 0 ) && ( str.length() > 0 ) ) 
						{
							if (str.charAt (0) == '{' ) qtd++;
							else if (str.charAt (0) == '}' ) qtd--;
							
							buff += str.charAt (0);
							str = str.substring (1);						
						}
						
						result.addElement ( buff );
						separatorIndex = str.indexOf(separator);
						if ( separatorIndex != -1 )
						{
							str = str.substring( separatorIndex + 1 );
						}
					}
				}
				else
				{
					// Plain argument; empty pieces are kept, so "a,,b" gives "a", "" and "b".
					result.addElement(str.substring(0, separatorIndex));
					str = str.substring(separatorIndex + 1);
				}
			}
			else break;			
		}

		// The text after the last separator becomes the final argument, but an empty remainder is
		// not added, so "a," gives only "a".
		if ( ( str != null ) && ( str.length() > 0 ) ) result.addElement( str );

		return result;
	}
	
	private static HashMap<Class<?>, Annotation[]> map;
	
	static
	{
		map = new HashMap<Class<?>, Annotation[]>();
	}
}
