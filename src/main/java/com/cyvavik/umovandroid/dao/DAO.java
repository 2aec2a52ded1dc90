/*
 * Generic base for one SQLite table on Android. Subclasses supply the row mapping
 * (readFromCursor), the field-to-column mapping (setContentValuesToCreateOrUpdate) and the
 * criteria that identify a model. This class wraps insert, query, update, delete and count calls
 * around those. Most operations get the database lazily through getDataBaseManager, catch
 * exceptions, print them and report failure in a DataResult instead of throwing. Criteria-based
 * and full-table reads are paged by getDefaultLimit and sorted case-insensitively by
 * getOrderByCollumnNames. Optional listeners run before and after inserts and deletes.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.listener.CreateListener;
import com.cyvavik.umovandroid.dao.listener.DeletionListener;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Model is the row type mapped by the subclass. Every SQL statement built here targets tableName.
 */
public abstract class DAO<Model> {
	
	private Context context;
	/**
	 * Stays null until the first getDataBaseManager call.
	 */
	private DataBaseManager dataBaseManager;
	private String tableName;
	
	/**
	 * When null, delete, deleteAll and deleteThroughNotInClause skip the callbacks, and delete
	 * also skips its pre-read of the rows.
	 */
	private DeletionListener<Model> deletionListener;
	private CreateListener<Model> createListener;
	
	public DAO(String tableName, Context context) {
		 this.context = context;
		 this.tableName = tableName;
	}
	
	public Context getContext() {
		return context;
	}

	public void setDeletionListener(DeletionListener<Model> deletionListener) {
		this.deletionListener = deletionListener;
	}

	public void setCreateListener(CreateListener<Model> createListener) {
		this.createListener = createListener;
	}

	/**
	 * Lazy lookup, so the constructor only stores the context and never touches the database.
	 */
	public DataBaseManager getDataBaseManager() {
		if (dataBaseManager == null) {
			dataBaseManager = DataBaseManager.getInstance(context);
		}
		return dataBaseManager;
	}
	
	public DataResult<Model> create(Model model){
		return create(model, true);
	}
	
	/**
	 * beforeCreate runs before the content values are built, so changes it makes to the model
	 * reach the inserted row. insertOrThrow turns a failed insert into an exception, which is
	 * returned as a false result, and afterCreate is then not called. On success the result
	 * carries no rows.
	 */
	public DataResult<Model> create(Model model, boolean returnNewId){
		try{
			SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
			
			if (createListener != null) {
				createListener.beforeCreate(model);
			}
			
			ContentValues contentValues = new ContentValues();
			setContentValuesToCreateOrUpdate(model, contentValues);
			long newId = database.insertOrThrow(tableName, null, contentValues);
			
			
			// The row id returned by the insert is written back only when the model can hold it
			// and the caller asked for it.
			if (model instanceof AutoIncrementIndex && returnNewId) {
				((AutoIncrementIndex)model).setId(Long.valueOf(String.valueOf(newId)));
			}
			
			if (createListener != null) {
				createListener.afterCreate(model);
			}
			
			return new DataResult<Model>(true, "", null);
		}
		catch(Exception exception){
			exception.printStackTrace();
			return new DataResult<Model>(false, "Erro ao inserir na tabela " + tableName + ": " + exception.toString(), null);
		}
	}
	
	public DataResult<Model> retrieve(Model model){
		return retrieve(getDefaultCriteriaToCompare(model));
	}
	
	
	
	/**
	 * Filters on the literal column "id", not on getKeyField. Returns the first matching row, or
	 * null when nothing matches.
	 */
	public Model retrieveById(long id){
		DataResult<Model> dr = retrieve(new Criteria("id", Long.valueOf(id)));
		if(dr.getQueryResult().size()>0){
			return dr.getQueryResult().get(0);
		}
		return null;
	}
	

	protected DataResult<Model> retrieve(Criteria criteria){
		return retrieve(criteria, null);
	}
	
	protected DataResult<Model> retrieve(Criteria criteria, Integer lLimit){
		return retrieve(criteria, null, lLimit);
	}
	
	protected DataResult<Model> retrieve(Criteria criteria, Integer lOffset, Integer lLimit){
		return retrieve(criteria, false, lOffset, lLimit);
	}
	
	protected DataResult<Model> retrieve(Criteria criteria, boolean simplified, Integer lOffset, Integer lLimit){
		return retrieve(false, criteria, simplified, lOffset, lLimit); 
	}
	
	protected DataResult<Model> retrieve(boolean disctinct, Criteria criteria, boolean simplified, Integer offset, Integer limit){
		return retrieve(disctinct, null, criteria, simplified, offset, limit); 
	}
	
	/**
	 * Central query. Example with default limit 100, offset 10 and limit 250: page 1 reads LIMIT
	 * "10,100"; page 2 reads "110,100"; page 3 has 50 rows left and reads "210,50", then the loop
	 * stops. With a null limit it keeps reading pages of 100 until one comes back short.
	 */
	protected DataResult<Model> retrieve(boolean disctinct, String[] columns, Criteria criteria, boolean simplified, Integer offset, Integer limit){
		DataResult<Model> dataResult = null;
		Cursor cursor = null;
		
		try{
			SQLiteDatabase database = getDataBaseManager().getReadableDatabase();
			
			List<Model> listElements = new ArrayList<Model>();  
			
			int start = 0;
			// A value of -1 means no overall cap. A negative limit from the caller also ends up
			// uncapped, because of the auxLimit >= 0 check below.
			int auxLimit = -1; 
			// A null or negative offset starts from the first row.
			if (offset == null || offset < 0) {
				start = 0;
			} else {
				start = offset;
			}
			if (limit != null) {
				auxLimit = limit;
			}
			
			int limitRecovery = this.getDefaultLimit();
			int currentRecovery = 0;
			int currentPage;
			List<Model> pageElements;
			
			// Reads page by page until a page comes back shorter than the default limit
			do {
				currentPage = limitRecovery;
				
				// Shrinks the last page to the rows still missing, so the total never exceeds the
				// requested limit.
				if (auxLimit >= 0 && (auxLimit - listElements.size()) < limitRecovery) {
					currentPage = (auxLimit - listElements.size());
				}
				
				// Criteria text is used directly as the WHERE clause with no bind arguments. Each
				// page opens a new cursor, and cursorToList closes it.
				cursor = database.query(disctinct, tableName, columns, criteria != null ? criteria.toString() : null, null, null, null, createOrderByClause(), formatLimit(start + currentRecovery * limitRecovery, currentPage));
				pageElements = this.cursorToList(cursor, simplified);
				listElements.addAll(pageElements);
				
				// The next page's offset assumes every earlier page was full. The loop only
				// continues after a full, unshrunk page, so this always holds.
				currentRecovery++;
				
			} while(pageElements.size() > 0 && pageElements.size() == currentPage && currentPage == limitRecovery);
			
			dataResult = new DataResult<Model>(true, "", listElements);
		}
		catch(Exception exception){
			exception.printStackTrace();
			dataResult = new DataResult<Model>(false, "Erro ao consultar registro na tabela " + tableName + ": " + exception.toString(), null);
		}
		finally{
			// Covers the cursor left open when an exception is thrown before cursorToList closed
			// it.
			closeCursor(cursor);
		}
		return dataResult;
	}
	
	/**
	 * Runs caller SQL with bind arguments in one pass, without paging or ordering.
	 */
	protected DataResult<Model> retrieve(String sql, String... selectionArgs){
		Cursor cursor = null;
		DataResult<Model> dr = null;
		
		try{
			SQLiteDatabase database = getDataBaseManager().getReadableDatabase();
			List<Model> listElements = new ArrayList<Model>();  
			cursor = database.rawQuery(sql, selectionArgs);
			listElements.addAll(cursorToList(cursor, false));
			dr = new DataResult<Model>(true, "", listElements);
		}
		catch(Exception exception){
			exception.printStackTrace();
			dr = new DataResult<Model>(false, "Erro ao consultar registro na tabela " + tableName + ": " + exception.toString(), null);
		}
		finally{
			closeCursor(cursor);
		}
		return dr;
	}
	
	/**
	 * Counts the rows first, then reads ceil(count / limit) pages. For example, 250 rows gives
	 * LIMIT "0,100", "100,100" and "200,100". getRecordsCount returns 0 on error, so a failed
	 * count yields a successful empty list.
	 */
	public DataResult<Model> retrieveAll(boolean simplified){
		DataResult<Model> dr;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = getDataBaseManager().getReadableDatabase();
			List<Model> listElements = new ArrayList<Model>();
			
			int limit, count, pages;
			limit = this.getDefaultLimit();
			count = getRecordsCount();
			pages = (int) Math.ceil((double)count / limit);
			
			for (int currentPage = 0; currentPage < pages; currentPage++) {
			 // In simplified mode only getSimplifiedCollumnNames are selected and rows go through
			 // readSimplifiedFromCursor. A null column array selects every column.
			 cursor = database.query(tableName, (simplified ? getSimplifiedCollumnNames():null), null, null, null, null, createOrderByClause(), formatLimit(currentPage * limit, limit));
			 listElements.addAll(this.cursorToList(cursor, simplified));
			}
			
			dr = new DataResult<Model>(true, "", listElements);
		}
		catch(Exception exception)
		{
			 exception.printStackTrace();
			 dr = new DataResult<Model>(false,"Erro ao consultar todos os registros na tabela " + tableName + ": " + exception.toString(), null);
		}
		finally{
			closeCursor(cursor);
		}
		return dr;
	}
	
	/**
	 * Builds the SQLite "offset,count" limit text. For example, (10,100) gives "10,100" and
	 * (null,5) gives "5". A null or negative limit discards any offset and gives "".
	 */
	private String formatLimit(Integer offset, Integer limit){
		StringBuilder stb = new StringBuilder("");
		
		if (offset != null) {
			stb.append(offset.toString()).append(",");
		}
		if (limit != null && limit >= 0) {
			stb.append(limit.toString());
		}
		else {
			stb.delete(0, stb.length());
			stb.append("");
		}
		
		return stb.toString();
	}
	
	
	public DataResult<Model> retrieveAll(){
		return retrieveAll(false);
	}
	
	/**
	 * Matches rows through getDefaultCriteriaToCompare.
	 */
	public DataResult<Model> update(Model model){
		try
		{
			return update(model, getDefaultCriteriaToCompare(model));
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return new DataResult<Model>(false,"Erro ao atualizar registro na tabela " + tableName + ": " + exception.toString(), null);
		}
	}
	
	protected DataResult<Model> update(Model model, Criteria criteria){
		try
		{
			ContentValues contentValues = new ContentValues();
			setContentValuesToCreateOrUpdate(model, contentValues);
			return update(contentValues, criteria);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return new DataResult<Model>(false,"Erro ao atualizar registro na tabela " + tableName + ": " + exception.toString(), null);
		}
	}
	
	protected DataResult<Model> update(ContentValues values, Criteria criteria){
		try
		{
			SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
			// The affected-row count is discarded, so success also covers an update that matched
			// nothing. Null criteria updates every row.
			database.update(tableName, values, criteria != null ? criteria.toString() : null, null);
			return new DataResult<Model>(true,"", null);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return new DataResult<Model>(false,"Erro ao atualizar registro na tabela " + tableName + ": " + exception.toString(), null);
		}
	}
	
	
	public DataResult<Model> delete(Model model){		
		try
		{
			return delete(getDefaultCriteriaToCompare(model));
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return new DataResult<Model>(false,"Erro ao deletar registro na tabela " + tableName + ": " + exception.toString(), null);
		}
	}
	
	/**
	 * When a listener is set, the matching rows are read in full before deleting, so both
	 * callbacks receive the same list. Null criteria deletes every row but fires beforeDelete and
	 * afterDelete, not the delete-all hooks.
	 */
	protected DataResult<Model> delete(Criteria criteria){		
		try
		{
			List<Model> deletedObjects = null;
			
			if (deletionListener != null) {
				deletedObjects = retrieve(criteria).getQueryResult();
				deletionListener.beforeDelete(deletedObjects);
			}
			
			SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
			database.delete(tableName, criteria != null ? criteria.toString() : null, null);
			
			if (deletionListener != null) {
				deletionListener.afterDelete(deletedObjects);
			}
			
			return new DataResult<Model>(true,"", null);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return new DataResult<Model>(false,"Erro ao deletar registro na tabela " + tableName + ": " + exception.toString(), null);
		}
	}
	
	/**
	 * Uses the delete-all hooks and reads no rows beforehand.
	 */
	public DataResult<Model> deleteAll(){		
		try
		{
			SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
			
			if (deletionListener != null) {
				deletionListener.beforeDeleteAll();
			}
			
			database.delete(tableName, null, null);
			
			if (deletionListener != null) {
				deletionListener.afterDeleteAll();
			}
			
			return new DataResult<Model>(true,"", null);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return new DataResult<Model>(false,"Erro ao deletar todos os registro na tabela " + tableName + ": " + exception.toString(), null);
		}
	}
	
	public int getRecordsCount(){
		return getRecordsCount(null);
	}
	
	/**
	 * Reads COUNT(*) from the single result row. Any exception yields 0, so an error looks the
	 * same as an empty match.
	 */
	protected int getRecordsCount(Criteria criteria){
		Cursor cursor = null;
		int count = 0;
		
		try{
			SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
			cursor = database.query(tableName, new String[] {"COUNT(*)"}, criteria != null ? criteria.toString(): null, null, null, null, null);
			if(cursor.getCount() > 0)  {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
		finally{
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * Reads the first column of the first row of the caller's SQL as an int, or 0 when there are
	 * no rows or the query fails.
	 */
	protected int getRecordsCountBySQL(String sql){
		Cursor cursor = null;
		int count = 0;
		
		try{
			SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
			cursor = database.rawQuery(sql, null);
			if(cursor.getCount() > 0)  {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
		finally{
			closeCursor(cursor);
		}
		return count;
	}
	
	/**
	 * Closes the cursor in all cases, so later closeCursor calls by callers only matter if this
	 * was never reached. Mapping exceptions propagate to the caller's catch block.
	 */
	protected List<Model> cursorToList(Cursor cursor, boolean simplified){
		List<Model> listElements = new ArrayList<Model>();
		Model model;
		try{
			if(cursor.moveToFirst()){
				do{
						if(simplified)
							model =  readSimplifiedFromCursor(cursor);
						else
							model =  readFromCursor(cursor);
						listElements.add(model);					
				}
				while(cursor.moveToNext());
			}
		}
		finally{
			closeCursor(cursor);
		}

		return listElements;
	}	
	
	
	/**
	 * For example, {"name","code"} gives "name COLLATE NOCASE, code COLLATE NOCASE". A null or
	 * empty array returns null, so no ORDER BY is added.
	 */
	private String createOrderByClause(){
		int position = 0;
		String[] outroCollumnName = getOrderByCollumnNames();
		if (outroCollumnName == null || outroCollumnName.length == 0) return null;
		StringBuffer sb = new StringBuffer();
		for(String collumnName : outroCollumnName){
			sb.append(collumnName + " COLLATE NOCASE");
			if(position < outroCollumnName.length - 1){
				sb.append(", ");
			}
			position = position + 1;
		}
		return sb.toString();
	}
	
	protected abstract Model readFromCursor(Cursor cursor);
	
	
	/**
	 * Throws unless overridden, so any simplified read on a subclass that does not override it
	 * fails into a false DataResult.
	 */
	protected Model readSimplifiedFromCursor(Cursor cursor) {
		throw new RuntimeException("readSimplifiedFromCursor method not implemented.");
	}
	
	/**
	 * Identifies a model's own rows for retrieve(model), update(model) and delete(model).
	 */
	protected abstract Criteria getDefaultCriteriaToCompare(Model model); 
	
	protected abstract void setContentValuesToCreateOrUpdate(Model model, ContentValues contentValues);
	
	/**
	 * Page size for the paged reads in retrieve and retrieveAll.
	 */
	protected int getDefaultLimit(){
		return 100;
	}
	
	/**
	 * A null array means simplified reads in retrieveAll select every column.
	 */
	protected String[] getSimplifiedCollumnNames(){
		return null;
	}
	
	protected String[] getOrderByCollumnNames(){
		return null;
	}
	
	/**
	 * getColumnIndex returns -1 for a missing column, which lets readers handle projections that
	 * leave some columns out.
	 */
	protected boolean isColumnOnCursor(Cursor cursor, String columnName){
		return cursor.getColumnIndex(columnName) != -1;
	}
	
	/**
	 * A null or empty list returns success without deleting anything. Otherwise it builds, for
	 * example, "id not in (1,2,3)" and goes through delete(Criteria), so the listener callbacks
	 * fire.
	 */
	public DataResult<Model> deleteThroughNotInClause(String keyField, List<Long> ids){
		if(ids == null || ids.isEmpty()){
			return new DataResult<Model>(true,"", null);
		}
		StringBuilder stb = new StringBuilder();
		stb
		.append(keyField)
		.append(" not in (");
		for(Long id : ids){
			stb.append(id).append(',');
		}
		// Swaps the trailing comma for the closing parenthesis.
		stb.replace(stb.length()-1, stb.length(), ")");
		
		return delete(new Criteria(stb.toString()));
	}

	public void closeCursor(Cursor cursor){
		if(cursor != null){
			cursor.close();
		}
	}
	
	/**
	 * Returns null when the query cannot be run. The caller owns the returned cursor and must
	 * close it.
	 */
	protected Cursor getCursorFromSQL(String sql){
		SQLiteDatabase db;
		try
		{
			db = getDataBaseManager().getReadableDatabase();
			return db.rawQuery(sql, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	String getTableName() {
		return tableName;
	}	
	
	/**
	 * Reads the first column as a long for every row. Duplicates collapse in the set. A failed
	 * query gives a null cursor and so an empty set.
	 */
	public HashSet<Long> retrieveAllIds(String collumnName){
		Cursor cursor = null;
		HashSet<Long> listIds = new HashSet<Long>();

		try {
			cursor = getCursorFromSQL("select " + collumnName + " from " + getTableName());
			
			if(cursor != null){
				if(cursor.moveToFirst()){
					do {
						listIds.add(cursor.getLong(0));
					}
					while(cursor.moveToNext());
				}
			}
		}
		finally{
			closeCursor(cursor);
		}
		
		return listIds;
	}
	
	/**
	 * The distinct flag only changes the SQL, because the set removes duplicates either way.
	 */
	public HashSet<Long> retrieveAllByFieldLongType(String fieldName, boolean distinct){
		Cursor cursor = null;
		HashSet<Long> listIds = new HashSet<Long>();

		try {
			
			if(distinct){
				cursor = getCursorFromSQL("select distinct " + fieldName + " from " + getTableName());
			}else{
				cursor = getCursorFromSQL("select " + fieldName + " from " + getTableName());
			}
			
			if(cursor != null){
				if(cursor.moveToFirst()){
					do {
						listIds.add(cursor.getLong(0));
					}
					while(cursor.moveToNext());
				}
			}
		}
		finally{
			closeCursor(cursor);
		}
		
		return listIds;
	}
	
	/**
	 * Returns one below the negated absolute minimum of the key. For example, a minimum of 5 gives
	 * -6, -3 gives -4, and 0 gives -1. On an empty table MIN is NULL, parsing fails, and the catch
	 * returns -1.
	 */
	public long getNextMinorNegativeValue(String keyField){
		Cursor cursor = null;
		long nextIdLamina = 0;
		
		try{
			SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
			cursor = database.rawQuery(createQueryToNextMinorNegativeValue(keyField), null);
			if(cursor.getCount() > 0)  {
				cursor.moveToFirst();
				nextIdLamina = Long.parseLong(cursor.getString(0));
			}
		}
		catch(Exception exception){
			exception.printStackTrace();
			nextIdLamina = -1;
		}
		finally{
			closeCursor(cursor);
		}
		return nextIdLamina;
	}
	
	private String createQueryToNextMinorNegativeValue(String keyField){
		String query = "SELECT (ABS(MIN(" + keyField + ")) + 1) * -1 FROM ";
		query += tableName;
		return query;
	}
	
	
	/**
	 * Runs a raw "delete from ... where key in (...)" through doQueryBySQL, so no deletion
	 * listener is called.
	 */
	public DataResult<Model> deleteIn(Set<Long> ids) {
		
		try
		{
			StringBuilder deleteClause = new StringBuilder();
			deleteClause 		
				.append("delete from ").append(this.getTableName()).append(" where ")
				.append(this.getKeyField())
				.append(" in (");
			
			for (Long id : ids) {
				deleteClause.append(id).append(',');
			}
			// Removes the trailing comma left by the loop.
			deleteClause.deleteCharAt(deleteClause.length()-1);
			deleteClause.append(')');
			
			return doQueryBySQL(deleteClause.toString());
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return new DataResult<Model>(false,"Erro ao deletar registro na tabela através da cláusula in: " + tableName + ": " + exception.toString(), null);
		}
	}

	/**
	 * Column used by deleteIn. Subclasses whose key column differs override this.
	 */
	public String getKeyField() {
		return "id";
	}
	

	protected DataResult<Model> doQueryBySQL(String sql, Integer pageStart, Integer pageSize) {
		return doQueryBySQL(sql, pageStart, pageSize, false);
	}

	/**
	 * Appends " LIMIT " plus the formatLimit text, so (20,10) gives "... LIMIT 20,10". A null or
	 * negative pageSize adds no LIMIT even when pageStart is set.
	 */
	protected DataResult<Model> doQueryBySQL(String sql, Integer pageStart, Integer pageSize, boolean simplified) {
		StringBuilder builder = new StringBuilder(sql);
		Cursor cursor = null;
		
		DataResult<Model> dataResult;
		try {
			String paginacao = formatLimit(pageStart, pageSize);
			if (!TextUtils.isEmpty(paginacao)) {
				builder.append(" LIMIT ").append(paginacao);
			}
			
			cursor = getDataBaseManager().getSqLiteDatabase().rawQuery(builder.toString(), null);
			
			dataResult = new DataResult<Model>(true, "", cursorToList(cursor, simplified));
		} catch (Exception exception) {
			exception.printStackTrace();
			dataResult = new DataResult<Model>(false, "Erro ao executar consulta " + builder.toString() + ": " + exception.toString(), null);
		}
		finally {
			closeCursor(cursor);
		}
		
		return dataResult; 
	}
	
	/**
	 * Runs the SQL unchanged with no bind arguments. The builder copy only feeds the failure
	 * message.
	 */
	protected DataResult<Model> doQueryBySQL(String sql, boolean simplified) {
		StringBuilder builder = new StringBuilder(sql);
		
		DataResult<Model> dataResult = null;
		Cursor cursor = null;
		
		try {
			cursor = getDataBaseManager().getSqLiteDatabase().rawQuery(builder.toString(), null);
			
			dataResult = new DataResult<Model>(true, "", cursorToList(cursor, simplified));
		} catch (Exception exception) {
			exception.printStackTrace();
			dataResult = new DataResult<Model>(false, "Erro ao executar consulta " + builder.toString() + ": " + exception.toString(), null);
		}
		finally {
			closeCursor(cursor);
		}
		
		return dataResult; 
	}
	
	
	protected DataResult<Model> doQueryBySQL(String sql) {
		return doQueryBySQL(sql, false);
	}
}
