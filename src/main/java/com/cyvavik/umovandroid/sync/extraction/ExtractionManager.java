/*
 * Turns sync package text into calls on per-entity extractors, and separately parses an online
 * query payload into a ResultTypeOnlineQuery. extractData loads the stored packages and hands them
 * to extractPackagesData, which scans each character: '=' opens an entity block, the text up to
 * the next '^' is the numeric entity id that getEntityExtractor maps to an extractor, each later
 * '^' ends a record, and '*' ends the last record and the block. Records are split into fields by
 * extractFields and getField, which honour backslash escapes and turn {EQ} back into '='. The
 * mustEscape field carries the escape state between characters and between calls.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;
import android.util.Log;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SyncPackage;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.onlinequery.ResultTypeOnlineQuery;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.SyncPackageService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;
import com.cyvavik.umovandroid.sync.extraction.eca.ActionExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.ConnectorConferenceExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.ConnectorExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.EcaEventExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.PlatformEventConferenceExtractor;
import com.cyvavik.umovandroid.sync.extraction.onlinequery.FormOnlineQueryExtractor;
import com.cyvavik.umovandroid.sync.extraction.onlinequery.ListOnlineQueryExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ExtractionManager 
{   
    /**
     * Numeric entity ids read from the header of each entity block in a package;
     * getEntityExtractor maps each one to an extractor.
     */
    public static final int ENTITY_ONE = 1;

    public static final int ENTITY_VERBAS = 2;
    
    public static final int ENTITY_FIELD = 4;
    
    public static final int ENTITY_ITEM_GROUP = 6; 
    
    public static final int ENTITY_ITEM = 7;

    public static final int ENTITY_LOCATION = 8;

    public static final int ENTITY_MESSAGE = 9;
    
    public static final int ENTITY_SYSTEM_PARAMETERS = 10;
    
    public static final int ENTITY_ACTIVITY = 11;
    
    public static final int ENTITY_GUIDE = 15;
    
    public static final int ENTITY_SECTION = 16;

    public static final int ENTITY_TASK_CONFERENCE = 17;

    public static final int ENTITY_TASK = 18;

    public static final int ENTITY_QUERY_FOR_NEW_TASK_RESULT = 23;
    
    public static final int ENTITY_QUERY_FOR_NEW_TASK_RESULT_LIST = 24;
    
    public static final int ENTITY_LANGUAGE = 25;
    
    public static final int ENTITY_VALIDATION_EXPRESSION = 26;
    
    public static final int ENTITY_VALUE_EXPRESSION = 27;

    public static final int ENTITY_LOCATION_FIELD = 28;
    
    public static final int ENTITY_LOCATION_FIELD_VALUE = 30;

    public static final int ENTITY_ENABLED_ACTIVITY = 31;

    public static final int ENTITY_ACTIVITY_TASK_CONFERENCE = 32;
    
    public static final int ENTITY_ACTIVITY_TASK_DELETE = 33;
    
    public static final int ENTITY_NEW_LOCATION_ID = 34;
    
    public static final int ENTITY_AGENT = 35;
    
    public static final int ENTITY_CUSTOM_THEME = 36;

    public static final int ENTITY_TASK_FIELD = 37;
    
    public static final int ENTITY_TASK_ID_CHANGE = 38;

    public static final int ENTITY_MASTER_GROUP = 39;

    public static final int ENTITY_PLATFORM_EVENT = 40;

    public static final int ENTITY_ACTION = 41;

    public static final int ENTITY_CONNECTOR = 42;

    public static final int ENTITY_EVENT_CONFERENCE = 43;

    public static final int ENTITY_CONNECTOR_CONFERENCE = 44;

    public static final int ENTITY_DEVICE_CHANGED_STATUS = 45;

    public static final int ENTITY_CUSTOM_ENTITY = 46;

    public static final int ENTITY_CUSTOM_ENTITY_ENTRY = 47;

    public static final int ENTITY_ACTIVITY_TYPE = 48;

    public static final int ENTITY_CUSTOMFIELD = 49;

    public static final int ENTITY_DASHBOARD = 52;

    public static final int ENTITY_TASK_ACTIVITYTASK_RELATIONSHIP = 53;

    public static final int ENTITY_ANCESTOR_ACTIVITY = 54;

    public static final int ENTITY_CUSTOM_FIELD_VALUE = 55;

    public static final int ENTITY_ITEM_MIX = 56;

    public static final int ENTITY_LOCATION_TYPE = 57;

    public static final int ENTITY_GEOCOORDINATE_CAPTURE_POLICY = 58;

    public static final int ENTITY_SECTION_ITEM = 59;

    public static final int ENTITY_SECTION_ITEM_GROUP = 60;

    public static final int ENTITY_FEATURETOGGLE = 61;

    public static final int ENTITY_ACTIVITY_LOCATION_MIX = 62;

    public static final int ENTITY_TASK_TYPE = 63;

    public static final int ENTITY_ADDITIONAL_ITEM_INFO = 64;

    public static final int ENTITY_TASK_ITEM = 65;

    public static final int ENTITY_LOCATION_ITEM = 66;

    //Esta entidade não existe.  Retorna o total de pacotes de sincronização.
    public static final int ENTITY_PACKAGES_COUNT = 100;
    
    /**
     * Used to build the services and most of the extractors created below.
     */
    private Context context;

    /**
     * Passed on only to TaskIdChangeExtractor.
     */
    private boolean extractionStartedByOnlySendSyncInBackground;
    // Flag de controle para caracteres como * escapados dentro dos dados
    private boolean mustEscape       = false;  
    /**
     * Starts true and is set to false by getEntityExtractor when a block with id 58 is opened.
     * Nothing in this class sets it back, so for the life of one manager it reports whether any
     * extracted package carried that entity.
     */
    private boolean withoutGeocoordinateCapturePolicyRecordsOnExtraction = true;
    
    public ExtractionManager(Context context, boolean extractionStartedByOnlySendSyncInBackground)
    {
        this.context = context;
        this.extractionStartedByOnlySendSyncInBackground = extractionStartedByOnlySendSyncInBackground;
    }
    
    /**
     * Creates a new extractor for each entity block. Ids with no case, such as 3 or 50, fall out
     * of the switch and return null. extractPackagesData then skips that block's begin, records
     * and end without error.
     */
    @SuppressWarnings("incomplete-switch")
    protected EntityExtractor getEntityExtractor(String entityId, SyncResult result)
    {
        // Integer.parseInt throws NumberFormatException when the header is not a plain integer,
        // for example when '^' follows '=' directly and the id is empty.
        int iEntity = Integer.parseInt(entityId);

        switch (iEntity) 
        {
            case ENTITY_ONE:
                // Both this case and ENTITY_PACKAGES_COUNT get the shared SyncResult instead of
                // the context, so their records write into the result of the sync.
                return new SyncResultExtractor(result);
                
            case ENTITY_VERBAS:
                return new VerbasExtractor(context);
                
            case ENTITY_FIELD:
                return new FieldExtractor(context);
                
            case ENTITY_ITEM_GROUP:
                return new ItemGroupExtractor(context);
                
            case ENTITY_ITEM:
                return new ItemExtractor(context);

            case ENTITY_LOCATION:
                return new LocationExtractor(context);

            case ENTITY_MESSAGE:
                return new MessageExtractor(context);

            case ENTITY_SYSTEM_PARAMETERS:
                return new SystemParametersExtractor(context);
                
            case ENTITY_ACTIVITY:
                return new ActivityTaskExtractor(context);
                
            case ENTITY_GUIDE:
                return new GuideExtractor();
                
            case ENTITY_SECTION:
                return new SectionExtraction(context);
                
            case ENTITY_TASK_CONFERENCE:
                return new TaskConferenceExtractor(context);

            // Ids 23 and 24 share one extractor class.
            case ENTITY_QUERY_FOR_NEW_TASK_RESULT:
            case ENTITY_QUERY_FOR_NEW_TASK_RESULT_LIST:
                return new LocationQueryResultExtractor();
                
            case ENTITY_LANGUAGE:
                return new LanguageExtractor(context);
                
            case ENTITY_VALIDATION_EXPRESSION:
                return new ValidationExpressionExtractor(context);
                
            case ENTITY_VALUE_EXPRESSION:
                return new ValueExpressionExtractor(context);
                
            case ENTITY_LOCATION_FIELD:
                return new LocationFieldExtractor(context);
                
            case ENTITY_LOCATION_FIELD_VALUE:
                return new LocationFieldValueExtractor(context);
                
            case ENTITY_ENABLED_ACTIVITY:
                return new EnabledActivityExtractor(context);

            case ENTITY_ACTIVITY_TASK_CONFERENCE:
                return new ActivityTaskConferenceExtractor(context);
                
            case ENTITY_ACTIVITY_TASK_DELETE:
                return new ActivityTaskDeleteExtractor(context);
                
            case ENTITY_NEW_LOCATION_ID:
                return new NewLocationExtractor();
                
            case ENTITY_AGENT:
                return new AgentExtractor(context);
                
            case ENTITY_CUSTOM_THEME:
                return new CustomThemeExtractor(context);
                
            case ENTITY_TASK_FIELD:
                return new TaskFieldExtractor(context);

            case ENTITY_TASK:
                return new TaskExtractor(context);

            case ENTITY_TASK_ID_CHANGE:
                return new TaskIdChangeExtractor(context, this.extractionStartedByOnlySendSyncInBackground);

            case ENTITY_MASTER_GROUP:
                return new MasterGroupExtractor(context);

            case ENTITY_PLATFORM_EVENT:
                return new EcaEventExtractor(context);

            case ENTITY_ACTION:
                return new ActionExtractor(context);

            case ENTITY_CONNECTOR:
                return new ConnectorExtractor(context);

            case ENTITY_EVENT_CONFERENCE:
                return new PlatformEventConferenceExtractor(context);

            case ENTITY_CONNECTOR_CONFERENCE:
                return new ConnectorConferenceExtractor(context);
            
            case ENTITY_DEVICE_CHANGED_STATUS:
                // This side effect on the result happens as soon as the block header is read, even
                // if the block has no records.
                result.setMustShowUnknowServerErrorMessage(false);
                return new DeviceChangedStatusExtractor(result.getDeviceChangedStatus());
            
            case ENTITY_CUSTOM_ENTITY:
                return new CustomEntityExtractor(context);

            case ENTITY_CUSTOM_ENTITY_ENTRY:
                return new CustomEntityEntryExtractor(context);

            case ENTITY_ACTIVITY_TYPE:
                return new ActivityTypeExtractor(context);

            case ENTITY_CUSTOMFIELD:
                return new CustomFieldExtractor(context);

            case ENTITY_DASHBOARD:
                return new DashboardExtractor(context);

            case ENTITY_TASK_ACTIVITYTASK_RELATIONSHIP:
                return new TaskActivityTaskRelationshipExtractor(context);

            case ENTITY_ANCESTOR_ACTIVITY:
                return new AncestorActivityTaskExtractor(context);

            case ENTITY_CUSTOM_FIELD_VALUE:
                return new CustomFieldValueExtractor(context);

            case ENTITY_ITEM_MIX:
                return new ItemMixExtractor(context);

            case ENTITY_LOCATION_TYPE:
                return new LocationTypeExtractor(context);

            case ENTITY_GEOCOORDINATE_CAPTURE_POLICY:
                // This is a side effect of opening the block, so the flag changes even if the
                // block's records later fail.
                withoutGeocoordinateCapturePolicyRecordsOnExtraction = false;
                return new GeocoordinateCapturePolicyExtractor(context);

            case ENTITY_SECTION_ITEM:
                return new SectionItemExtractor(context);

            case ENTITY_SECTION_ITEM_GROUP:
                return new SectionItemGroupExtractor(context);

            case ENTITY_ACTIVITY_LOCATION_MIX:
                return new ActivityLocationMixExtractor(context);

            case ENTITY_FEATURETOGGLE:
                // Built with the no-argument constructor, unlike most other extractors here.
                return new FeatureToggleExtractor();

            case ENTITY_TASK_TYPE:
                return new TaskTypeExtractor(context);

            case ENTITY_ADDITIONAL_ITEM_INFO:
                return new AdditionalItemInfoExtractor(context);

            case ENTITY_TASK_ITEM:
                return new TaskItemExtractor(context);

            case ENTITY_LOCATION_ITEM:
                return new LocationItemExtractor(context);

            case ENTITY_PACKAGES_COUNT:
                return new PackagesCountExtractor(result);
        }
        
        //Entidade não encontrada.
        return null;
    }

    public boolean isWithoutGeocoordinateCapturePolicyRecordsOnExtraction() {
        return withoutGeocoordinateCapturePolicyRecordsOnExtraction;
    }

    /**
     * Parses an online query payload. Only the first '='…'*' block is used. Its records are split
     * on unescaped '^', and the first record is the query name that selects a list or a form
     * extractor. Unlike extractPackagesData, extractor failures are stored in the returned result
     * instead of being thrown, and processing stops at the first one.
     */
    public ResultTypeOnlineQuery extractDataOnlineQuery(String data) 
    {
        ResultTypeOnlineQuery resultOnlineQuery = new ResultTypeOnlineQuery();        
    	Vector<String> lines = extractOnlineQueryEntities(data);    	
    	Vector<String> strRecords = extractOnlineQueryRecords(lines.elementAt(0));
    	EntityExtractor extractor = null;    	
        // Lower-casing makes the prefix tests below case-insensitive, and the lowered name is also
        // what gets reported in errors.
        String entityName = strRecords.elementAt(0).toLowerCase();
        if (entityName.startsWith("lista"))
        {
            // Consulta do tipo lista
            resultOnlineQuery.setTypeOnlineQuery(0);
        	// Drops the five-letter prefix, so a name "ListaABC" becomes "listaabc" and the
        	// extractor receives "abc".
        	extractor = new ListOnlineQueryExtractor(entityName.substring(5, entityName.length()));
        }
        else if (entityName.startsWith("dados"))
        {
            // Consulta do tipo formulário
            resultOnlineQuery.setTypeOnlineQuery(1);
        	extractor = new FormOnlineQueryExtractor();
        }   
        
        try
        {
            extractor.onExtractBegin();
        }
        catch (EntityExtractorException e)
        {
            resultOnlineQuery.setEntityExtractorException(e);
            return resultOnlineQuery;
        }
        
        // Starts at 1 because record 0 is the query name. The error index i - 1 makes the first
        // data record 0, whereas extractPackagesData numbers records from 1.
        for (int i = 1; i < strRecords.size(); ++i) 
        {            
            Vector<String> strFields = extractOnlineQueryFields(strRecords.get(i));
            try
            {                
                extractor.extractRecord(new RecordData(strFields));
            }
            catch (EntityExtractorException e)
            {
                e.setRegisterIndex(i - 1);
                e.setEntityName(entityName);
                resultOnlineQuery.setEntityExtractorException(e);
                return resultOnlineQuery;
            }
            
        }

        try
        {
           extractor.onExtractEnd();
        }
        catch (EntityExtractorException e)
        {
            resultOnlineQuery.setEntityExtractorException(e);
            return resultOnlineQuery;
        }
        
        // The type set while choosing the extractor decides which cast is used to read its output.
        switch (resultOnlineQuery.getTypeOnlineQuery()) 
    	{
	    	case 0:
	    		resultOnlineQuery.setItems(((ListOnlineQueryExtractor)extractor).getItems()); 
	        break;
	    	case 1:   
	    		resultOnlineQuery.setFormOnlineQuery(((FormOnlineQueryExtractor)extractor).getFormOnlineQuery());
	        break;
	    	default:
	            // TODO: Definir o que fazer quando o extrator não foi implementado
	    	break;
    	}    	
        
        return resultOnlineQuery;
    }

    /**
     * Loads every stored sync package and extracts them in order, then runs the group cleanup. If
     * the query fails or returns no packages, it throws an Exception with the localized transfer
     * error message instead.
     */
    public void extractData(SyncPackageService syncPackageService, SyncResult syncResult, ExtractionListener extractionListener) throws Exception {
        DataResult<SyncPackage> dataResult = syncPackageService.retrieveAll(true);
        if (dataResult.isOkAndNotEmpty()) {
            List<SyncPackage> packages = dataResult.getQueryResult();
            extractPackagesData(packages, syncResult, true, extractionListener);
            // Reached only if every package was extracted, because an extraction exception leaves
            // this method before this line.
            verifyIntegrityGroupAndSubgroup();
        } else {
            throw new Exception(context.getString(R.string.transferDataErrorFromInsideApp));
        }
    }

    /**
     * Drives the character parser over every package in list order. The buffer, current extractor,
     * entity id and record index are declared outside the package loop, so an entity block or
     * record may begin in one package and end in the next. When getDataFromDatabase is true, each
     * package's text is re-read from the database instead of taken from the passed object.
     */
    public void extractPackagesData(List<SyncPackage> packages, SyncResult syncResult, boolean getDataFromDatabase, ExtractionListener extractionListener)
    {
        // One-based package number reported to the listener before each package is parsed.
        int count = 1;

        EntityExtractor extractor = null;
        int idx = 0;
        StringBuilder sBuffer = new StringBuilder();
        String entityId = "";
        boolean firstExtractionOfThePackage = false;

        for (SyncPackage syncPackage : packages) 
        {
            if(extractionListener != null)
                extractionListener.onBeginExtractPackage(count);

            String dataPackage;
            if(getDataFromDatabase) {
                SyncPackageService syncPackageService = new SyncPackageService(context);
                // Re-reads the package and takes the data of the first row returned.
                dataPackage = syncPackageService.retrieve(syncPackage).getQueryResult().get(0).getData();
            } else {
                dataPackage = syncPackage.getData();
            }

            for (int i = 0; i < dataPackage.length(); i++)
            {
                switch (dataPackage.charAt(i)) {
                    case '=':
                        if (mustEscape) {
                            appendData(sBuffer, dataPackage.charAt(i));
                        } else {
                            // The buffer is not cleared here; the '*' that ended the previous
                            // block already cleared it. The entity id is therefore the text
                            // between '=' and '^'. The record index restarts at 0 for each block.
                            firstExtractionOfThePackage = true;
                            idx = 0;
                            System.gc();
                        }
                        break;
                    case '^':
                        if (mustEscape) {
                            appendData(sBuffer, dataPackage.charAt(i));
                        } else {
                            // The first '^' after '=' closes the header. Every later '^' in the
                            // block closes a record.
                            if (firstExtractionOfThePackage) {
                                entityId = sBuffer.toString();
                                extractor = getEntityExtractor(entityId, syncResult);

                                // Check if it is necessary to perform some procedure at beginning of the entity extraction
                                if (extractor != null) {
                                    // Exceptions from onExtractBegin are not caught here and
                                    // propagate to the caller, stopping the whole extraction.
                                    extractor.onExtractBegin();
                                }
                                firstExtractionOfThePackage = false;
                            } else {
                                String currentRecord = sBuffer.toString();
                                // Pre-increment makes the first record of a block index 1, which
                                // is the number written in error messages.
                                extractRecord(extractor, entityId, currentRecord, ++idx);
                            }
                            sBuffer = new StringBuilder();
                        }
                        break;
                    case '*':
                        if (mustEscape) {
                            appendData(sBuffer, dataPackage.charAt(i));
                        } else {
                            String currentRecord = sBuffer.toString();
                            // '*' also flushes the pending record. For example, "=7^|a^|b*" gives
                            // header "7", record 1 "|a" at the second '^' and record 2 "|b" here.
                            extractRecord(extractor, entityId, currentRecord, ++idx);

                            if (extractor != null) {
                                // Check if it is necessary to perform some procedure at ending of the entity extraction
                                extractor.onExtractEnd();
                                // Clearing the extractor makes any text after '*' and before the
                                // next '=' produce no records.
                                extractor = null;
                            }
                            sBuffer = new StringBuilder();
                        }
                        break;
                    case '\\':
                        if (mustEscape) {
                            appendData(sBuffer, dataPackage.charAt(i));
                        } else {
                            // The escape applies only to the next character. appendData appends
                            // that character and clears the flag, so "\*" is kept as data and does
                            // not end the block.
                            mustEscape = true;
                        }
                        break;
                    default:
                        appendData(sBuffer, dataPackage.charAt(i));
                }
            }
            count++;
        }
    }

    /**
     * Appends one character and clears the escape flag. When the character was escaped and is '|'
     * or '\', the backslash is put back so that extractFields still treats it as escaped. For
     * example, "\|" in the package stays "\|" in the record, while "\^" becomes just "^".
     */
    private void appendData(StringBuilder sBuffer, char data) {
        if (mustEscape) {
            // Se for o caractere de pipe, colocar também o caractere de escape na string
            if ((data == '|') || (data == '\\')) {
                sBuffer.append('\\');
            }
        }
        sBuffer.append(data);
        mustEscape = false;
    }

    /**
     * Collects the text between each unescaped '=' and the next unescaped '*'. Backslashes are
     * left in the pieces for the record and field splitters to handle. For example, "=a^b*=c*"
     * gives "a^b" and "c".
     */
    private Vector<String> extractOnlineQueryEntities(String str)
	{
		Vector<String> itensStr = new Vector<String>();		
		int i = 0, start = 0;
		boolean ignoreNext = false;

		for (i = 0; i < str.length(); ++i)
		{
			switch (str.charAt(i))
			{
			case '\\':
				if (!ignoreNext) 
				{
					ignoreNext = true;
				}
				else 
					ignoreNext = false;
				break;

			case '*':
				if (!ignoreNext) itensStr.add(str.substring(start, i));
				ignoreNext = false;
				break;

			case '=':
				if (!ignoreNext) start = i+1;
				ignoreNext = false;
				break;
				
			case '|':
				ignoreNext = false;
				break;

			case '^':
				ignoreNext = false;
				break;
			}
		}

		return itensStr;
	}

	/**
	 * Reads the item-group ids used by items, reads the master-group ids for those groups, and
	 * only then passes each list to the item-group and master-group delete calls. This order means
	 * the master-group list is taken before any item group is deleted.
	 */
	protected void verifyIntegrityGroupAndSubgroup() 
	{
		ItemService itemService = new ItemService(context);
		List<Long> itemGroupIds = itemService.retrieveItemGroupId();
		
		ItemGroupService itemGroupService = new ItemGroupService(context);
		List<Long> masterGroupIds = itemGroupService.retrieveMasterGroupId(itemGroupIds);
		itemGroupService.deleteItemGroupWithNotInById(itemGroupIds);
		
		MasterGroupService masterGroupService = new MasterGroupService(context);
		masterGroupService.deleteMasterGroupWithNotInById(masterGroupIds);
	}
	
	/**
	 * Splits one record into fields and passes them to the extractor. A null extractor, meaning an
	 * unmapped entity id, makes the record a no-op.
	 */
	private void extractRecord(EntityExtractor extractor, String entityId, String currentRecord, int idx)
	{
        if (null == extractor)
        {
            return;
        }

        try 
        {
            Vector<String> fields = extractFields(currentRecord);
            extractor.extractRecord(new RecordData(fields));
        } 
        catch (EntityExtractorException e) 
        {
            // The message names the extractor class, the raw entity id and the one-based record
            // index within its block.
            String message = " *** Erro de extração do registro " + idx + " da entidade " + extractor.getClass().getSimpleName() + " ("+ entityId +"): " + e.toString();
            UMovTroublesOnExecutionLogService errorLogService = new UMovTroublesOnExecutionLogService(context);
            errorLogService.saveErrorLogFile(message);
            Log.i("uMov", message);    
            e.setRegisterIndex(idx);
            e.setEntityName(extractor.getClass().getSimpleName() + " ("+ entityId +")");
            // EntityExtractorException must be unchecked, since this method declares no throws.
            // Rethrowing it aborts extractPackagesData and leaves extractData before the group
            // cleanup.
            throw e;     
        }
	}
	
    /**
     * Splits on unescaped '^' and always adds the trailing piece, so n separators give n + 1
     * pieces and an empty string gives one empty piece. Escaped '^' and the backslash before it
     * stay in the piece.
     */
    private Vector<String> extractOnlineQueryRecords(String str) 
    {
    	Vector<String> itensStr = new Vector<String>();
    	
        int i, start;
        boolean ignoreNext = false;
        
        for (i = start = 0; i < str.length(); i++) 
        {            
            switch (str.charAt(i)) 
            {                
                case '^':
                    if (!ignoreNext) 
                    {
                        itensStr.add(str.substring(start, i));

                        start = i + 1;
                    }
                    ignoreNext = false;
                    break;
                case '|':
                case '=':
                case '*':
                    ignoreNext = false;
                    break;                
                case '\\':
                    if (!ignoreNext) 
                    {
                        ignoreNext = true;
                    } 
                    else 
                    {
                        ignoreNext = false;
                    }                    
                    break;
            }
        }
        
        itensStr.add(str.substring(start, str.length()));
        
        return itensStr;
    }

	/**
	 * Same field split as extractFields, except that '*', '=' and '^' also cancel a pending escape
	 * here.
	 */
	protected Vector<String> extractOnlineQueryFields(String str)
	{
		Vector<String> itensStr = new Vector<String>();
		List<Integer> listOfPositions = new ArrayList<Integer>();
		int i, start = 0;
		boolean ignoreNext = false;
		// Starts at 1 because the first character of a record is dropped, and getField works on
		// the string without it.
		for (i = 1; i < str.length(); ++i)
		{
			switch (str.charAt(i))
			{
			case '\\':
				if (!ignoreNext)
				{
					ignoreNext = true;
					// Positions are indexes in the full string, including the dropped first
					// character. getField corrects for that offset.
					listOfPositions.add(i);
				}
				else 
					ignoreNext = false;
				break;

			case '*':
				ignoreNext = false;
				break;

			case '=':
				ignoreNext = false;
				break;

			case '|':
				if (ignoreNext) ignoreNext = false;
				else 
				{
					// Index i in the full string is i - 1 in the trimmed string, so i - 1 is the
					// exclusive end of the field just before this '|'.
					String value = getField(str.substring(1, str.length()), start, i - 1, listOfPositions);
					
					itensStr.add(value);
					
					listOfPositions.clear();

					// The full-string index of this '|' is, in the trimmed string, the index of
					// the first character of the next field.
					start = i;
				}
				
				break;

			case '^':
				ignoreNext = false;
				break;
			}
		}
		
		itensStr.add(getField(str.substring(1, str.length()), start, str.length() - 1, listOfPositions));		
		
		/*Realiza a conversão do valor {EQ} que substitui o sinal de = para o valor correto*/
		parserEQInEqualSignal(itensStr);
		
		return itensStr;
	}
    
	/**
	 * Splits a record on unescaped '|' after dropping its first character, removes the escaping
	 * backslashes, and replaces {EQ} with '='. For example, "|a\|b|c{EQ}d" gives "a|b" and "c=d",
	 * and "|a||b" gives "a", "" and "b".
	 */
	protected static Vector<String> extractFields(String str) 
    {
        Vector<String> itensStr = new Vector<String>();
        List<Integer> listOfPositions = new ArrayList<Integer>();
        int i, start = 0;
        boolean ignoreNext = false;
        
        for (i = 1; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case '|':
                    if (ignoreNext) {
                        ignoreNext = false;
                    } else {
                        String value = getField(str.substring(1, str.length()), start, i - 1, listOfPositions);
                        
                        itensStr.add(value);
                        
                        listOfPositions.clear();

                        // start is the original index of this '|', which in the string without its
                        // first character is the start of the next field.
                        start = i;
                    }                    				
				break;
                case '\\':
                    if (!ignoreNext) {
                        ignoreNext = true;
                        listOfPositions.add(i);
                    } else {
                        ignoreNext = false;
                    }                    
                    break;
            }
        }
		
		// Always adds the text after the last separator, so a one-character record such as "|"
		// gives a single empty field.
		itensStr.add(getField(str.substring(1, str.length()), start, str.length() - 1, listOfPositions));		
		
		/*Realiza a conversão do valor {EQ} que substitui o sinal de = para o valor correto*/
		parserEQInEqualSignal(itensStr);
		
		return itensStr;
	}
    
	// As posições de escape são relativas à string original, antes de remover o primeiro caractere
	private static String getField(String str, int start, int end, List<Integer> listOfPositions) 
	{
		// Returns the field from start to end in the trimmed string. If escapes were seen, it
		// deletes each escape backslash from a copy of the whole string, and pulls end back by one
		// per deletion. start stays valid because every deleted index lies at or after it.
		String value = str.substring(start, end);
		if(!listOfPositions.isEmpty())
		{
			StringBuilder strBuilder = new StringBuilder(str);
			for (int i = 0; i < listOfPositions.size(); i++) 
			{
				// A full-string position p is p - 1 in the trimmed string, and each earlier
				// deletion shifts it one more to the left. For "|a\|b", p = 2 and i = 0 delete
				// index 1, so "a\|b" becomes "a|b", and end drops from 4 to 3.
				strBuilder.deleteCharAt(listOfPositions.get(i) - (i + 1));
				end --;
			}
			value = strBuilder.toString().substring(start, end);
		}
		return value;
	}
	
	private static void parserEQInEqualSignal(Vector<String> itensStr) 
	{
		for (int i = 0; i < itensStr.size(); i++)
		{
			// Runs after splitting and unescaping, so "{EQ}" is replaced in the final values. A
			// literal "{EQ}" in the data therefore also becomes "=".
			itensStr.set(i, itensStr.get(i).replace("{EQ}", "="));
		}
	}
	
}
