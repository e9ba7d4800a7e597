package com.ralrilix.framework.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrilix.framework.utils.PzFile;
import com.ralrilix.framework.utils.PzLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to configure and create/upgrade the local database.
 * @see PzModel
 */
abstract public class PzDatabase<M extends PzModel> {
	
	/**
	 * Version of the database
	 */
	protected static int DB_VERSION = 1;
	
	/**
	 * Name of the database
	 */
    protected static String DB_NAME = null;
 
    /**
     * Path of the database on the phone
     */
    protected static String DB_PATH = null;
    
    /**
     * Reference to the database
     */
    protected SQLiteDatabase mDatabase;
    
    /**
     * Object used to create/upgrade the database
     */
    protected SQLiteHelper mSQLiteHelper;
    
    /**
     * Use it if you want to use a prepopulated DB (available in assets)
     * <br> Set it to false in the subclass if you don't want to use a prepopulated DB :
     * usePrepopulatedDB = false;
     */
    protected boolean usePrepopulatedDB = true;
    
    /**
     * List of models for tables available in the database
     */
    protected List<M> mDataModels = new ArrayList<M>();
    
    /**
     * The database last created, where DatabaseService finds the models by table name
     */
    static PzDatabase<?> sCreated;
    
    /**
     * Should be implemented to add the data models of the database
     * to mDataModels.
     */
    abstract public void initModels();
    
    /**
     * Constructor of the class.
     */
    public PzDatabase() {
    	// initModels runs inside this constructor, before any subclass constructor body or
    	// subclass field initializers, so it must not rely on subclass state. mDataModels is
    	// already created at this point.
    	initModels();
    }
    
    /**
     * Returns a reference to the SQLite helper
     * @return SQLiteOpenHelper The SQLite helper
     */
    protected SQLiteHelper getHelper() {
        return mSQLiteHelper;
    }
    
    /**
     * Initializes the database for the indicated locale
     * @param c Application context
     * @param locale Locale to use (fr, it, en, ...)
     */
    public static void initWithLocale(Context c, String locale) {
		// DB_PATH is static and shared by every instance. This sets it to the databases directory;
		// the SQLiteHelper constructor later replaces it with the full file path.
		DB_PATH = "/data/data/" + c.getPackageName() + "/databases/";
		// For example, locale "fr" gives "database_fr.db". The same name is the asset copied by
		// copyDataBase, and its "database_" prefix is what deleteDatabases matches.
		DB_NAME = "database_" + locale + ".db";
		PzLog.d("Database initialized in language: " + locale);
    }
    
    /**
     * Opens a database connection.
     */
    public void open() {
        // Tries to open the database with write permission
    	try {
    		// mSQLiteHelper is only set by create(), so create must run before open. Opening may
    		// trigger onCreate or onUpgrade.
    		mDatabase = mSQLiteHelper.getWritableDatabase();
    		PzLog.d("Opening DB with read/write permission");
    	} catch (SQLiteException e) {
        	// If this is impossible, we try to open the database in read-only mode
    		mDatabase = mSQLiteHelper.getReadableDatabase();
    		PzLog.d("Opening DB with read-only permission");
        }
    }

    /**
     * Closes the database. Data are not deleted.
     */
    public void close() {
    	// If open never ran, this does nothing. Close failures are logged, not rethrown.
    	if(mDatabase != null) {
    		try {
    			mDatabase.close();
    			PzLog.d("DB closed");
    		} catch(Exception e) {
    			PzLog.e("Error while closing DB: " + e.getMessage());
    		}
    	}
    }

    /**
     * Creates the database.
     */
    public void create(Context context) {
    	// initWithLocale must have run first, because DB_NAME names both the database file and the
    	// asset.
    	if(DB_NAME == null) {
    		throw new IllegalStateException("PzDatabase: initWithLocale must be called prior to creating the DB");
    	}
        // Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade the next time the database is
        // opened.
        mSQLiteHelper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
        mSQLiteHelper.initializeDataBase();
        sCreated = this;
    }
    
    public SQLiteDatabase getBDD() {
        return mDatabase;
    }
    
    public List<M> getModels() {
    	return mDataModels;
    }
    
    public String getName() {
    	return DB_NAME;
    }
    
    /**
     * This class is used to create and upgrade the database
     */
    public class SQLiteHelper extends SQLiteOpenHelper {
    	
    	private final Context mContext;

        private boolean createDatabase = false;
        private boolean upgradeDatabase = false;

    	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.mContext = context;
            // From here on DB_PATH is the database file path, which copyDataBase overwrites.
            DB_PATH = mContext.getDatabasePath(DB_NAME).getAbsolutePath();
        }
    	
    	/**
    	 * Creates the database on the system if it isn't open yet, either by copying
    	 * the local database file or by creating the tables.
    	 */
        public void initializeDataBase() {
            // mDatabase is the outer instance's connection, so nothing is done while that
            // connection is open.
            if(mDatabase == null || !mDatabase.isOpen()) {
                // Opens database, creating it or upgrading it if needed
                SQLiteDatabase db = getWritableDatabase();
                
                // createDatabase was set by onCreate during the getWritableDatabase call just
                // above, so this check must come after it.
                if(createDatabase) {
                	if(usePrepopulatedDB) {
                		PzLog.d("Database creation using the prepopulated DB");
                    	// Copies the local database in the databases directory
                    	try {
            				// A failed copy removes the database just created, so no empty database
            				// with the current version is kept and the next create copies again.
            				copyDataBase();
            			} catch (IOException e) {
            				PzLog.e("Error while copying prepopulated DB: " + e);
            				mContext.deleteDatabase(DB_NAME);
            				throw new SQLiteException("Error while copying prepopulated DB", e);
            			}
                	} else {
                		PzLog.d("Database creation without the prepopulated DB");
                		PzLog.d("-> Creating tables");
                		createTables(db);
                	}
                } else if(upgradeDatabase) {
                	
                }
                
                // The flags are reset so that a later call does not copy again or create the
                // tables again.
                createDatabase = false;
                upgradeDatabase = false;
            }        
        }
        
        /**
         * Deletes the database files with the "database_" prefix from the device
         * @return Success of the operation
         */
        public boolean deleteDatabases() {
        	PzLog.e("DBPATH: " + DB_PATH);
        	
        	// Deletes only databases with the appropriate prefix
        	// DB_PATH is the database file by now (set in the constructor): its folder is searched
        	File dbDirectory = new File(DB_PATH).getParentFile();
        	File[] files = dbDirectory.listFiles();
        	if(files != null) {
            	for(File file : files) {
            		// Every locale's database is removed and other files are kept. The result is
            		// true whatever each delete returned.
            		if(file.getName().startsWith("database_")) {
            			PzLog.e("Deleting database file: " + file.getName() + " - " + file.delete());
            		} else {
            			PzLog.e("Deleting database file: " + file.getName() + " - ignored");
            		}
            	}
        	}
        	return true;
        }

        /**
         * Copies the database from the apk to the device
         * */
        public void copyDataBase() throws IOException {
        	// Closes the local database to allow copying
        	// (only if the function is called when creating the DB for the 
        	// first time, not for migration)
        	if (!this.upgradeDatabase) {
        		// Closes the connection this helper opened in initializeDataBase so that the file
        		// can be overwritten.
        		this.close();
        	}
     
    		// Opens the input stream from the local database in the assets directory
    		InputStream myInput = mContext.getAssets().open(DB_NAME);
     
    		// Opens the output stream to the prepared database for the application
    		OutputStream myOutput = null;
    		try {
    			myOutput = new FileOutputStream(DB_PATH);
    		} finally {
    			if (myOutput == null) {
    				myInput.close();
    			}
    		}
     
    		// Copies the input file to the output file
    		PzFile.copyFile(myInput, myOutput);
			
			// If we're not upgrading the DB (and thus copying the prepopulated DB 
			// for the first time), we open and close a connection to the database.
			if(!this.upgradeDatabase) {
				// Reopening makes SQLiteOpenHelper read the copied file, including its stored
				// version.
				SQLiteDatabase myInitDb = this.getWritableDatabase();
				myInitDb.close();
			}
			PzLog.d(" -> Prepopulated DB copied successfully");
        }

    	@Override
    	public void onOpen(SQLiteDatabase db) {
    		super.onOpen(db);
    	}
    	
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Only a flag is set here. The copy or table creation happens in initializeDataBase
        	// after getWritableDatabase returns.
        	this.createDatabase = true;
        }
     
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// The flag stops copyDataBase from closing or reopening the database while onDBUpgrade
        	// is running.
        	this.upgradeDatabase = true;
        	
        	// Calls the migration procedure of the subclass
        	onDBUpgrade(this.mContext, db, oldVersion, newVersion);
        }
        
        /**
         * Executes the SQL expression in the model to create all tables in the database.
         * This is called when creating the database without the prepopulated DB.
         * @param db Database reference
         */
        public void createTables(SQLiteDatabase db) {
        	// Tables are created in list order. A failing statement is logged and the remaining
        	// tables are still created.
        	for(PzModel dm : mDataModels) {
                try {
                	db.execSQL(dm.getCreateQuery());
                	PzLog.d("Executing query: " + dm.getCreateQuery());
                } catch(Exception e) {
                	PzLog.e("Error while creating table " + dm.getClass().getSimpleName() + ": " + e.getMessage());
                	e.printStackTrace();
                }
            }
        }
        
        /**
         * Executes the SQL expression in the model to delete all tables from the database.
         * @param db Database reference
         */
        public void dropTables(SQLiteDatabase db) {
        	// A failing drop is logged and the remaining tables are still dropped.
        	for(PzModel dm : mDataModels) {
                try {
                	db.execSQL(dm.getDropQuery());
                } catch(Exception e) {
                	PzLog.e("Error while dropping table " + dm.getClass().getSimpleName() + ": " + e.getMessage());
                	e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Updates the database according to the new version.
     * <b>Should support upgrades from all previous releases.</b>
     * @param context Application context
     * @param db Database reference
     * @param oldVersion Database old version
     * @param newVersion Database version to upgrade to
     */
    abstract public void onDBUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion);
}
