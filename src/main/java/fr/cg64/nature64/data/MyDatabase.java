package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralrilix.framework.data.PzDatabase;

/**
 * Classe représentant la base de données.
 */
public class MyDatabase extends PzDatabase {

	/**
	 * Static flag set once the 1 to 2 migration has run. It stays true for the rest of the
	 * process.
	 */
	public static boolean ON_1_TO_2_UPGRADE = false;
		
	public MyDatabase(){}

	/**
	 * Initialisation des modèles de données devant être utilisés dans la base
	 */
	@Override
	public void initModels(){
		// Must stay equal to the highest version handled in onDBUpgrade.
		DB_VERSION = 2;

		// Modèle de configuration
		this.mDataModels.add(Config.getInstance());

		// Modèle représentant la liste des splash-screens de l'application
		this.mDataModels.add(Splash.getInstance());
		
		// Modèle représentant la liste des tags associés aux ENS
		this.mDataModels.add(Tag.getInstance());
		
		// Modèle représentant la liste des POI types associés aux POI
		this.mDataModels.add(POIType.getInstance());
		
		// Modèle représentant la liste des agenda types associés aux agendas
		this.mDataModels.add(AgendaType.getInstance());
		
		// Modèle représentant les données liées aux ENS
		this.mDataModels.add(ENS.getInstance());
		
		// Modèle représentant les données liées aux différents POI associés aux ENS
		this.mDataModels.add(POI.getInstance());
		
		// Modèle représentant les données liées aux évènements (Agendas) associés aux ENS
		this.mDataModels.add(Agenda.getInstance());
		
		// Modèle représentant les données liées aux medias associés aux ENS et aux POI
		this.mDataModels.add(Media.getInstance());
		
		// Modèle représentant les coordonnées associées aux ENS et aux POI
		this.mDataModels.add(Coordinate.getInstance());
		
		// Table de liaison entre les ENS et leurs agendas associes
		this.mDataModels.add(ENSAgenda.getInstance());
		
		// Table de liaison entre les ENS et leurs TAGs associes
		this.mDataModels.add(ENSTag.getInstance());
		
		// NE PAS IMPORTER les données préchargées si elles existent
		usePrepopulatedDB = false;
	}

	/**
	 * Méthode permettant de gérer la migration vers une version de la BDD version par version
	 */
	@Override
	public void onDBUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migration de la version 1 de la base de données vers la version 2
		if (oldVersion == 1 && newVersion == 2){
		  	// Des modifications doivent être apportées au niveau de l'agenda
	    	Log.d("DB", "Database upgrade from 1 to 2");
			// Only the exact pair 1 to 2 is handled. Any other pair of versions leaves the schema
			// unchanged.
			Log.d("DB", "MyDatabase start");
			
			// The column additions, the agenda purge and the ENS reset are committed together.
			db.beginTransaction();
			
			// Ajout de trois nouveaux champs dans la table Agenda
			// Date de début
			db.execSQL("ALTER TABLE AGENDA ADD start_date DATE");
			// Date de fin
			db.execSQL("ALTER TABLE AGENDA ADD end_date DATE");
			// Heure de début
			db.execSQL("ALTER TABLE AGENDA ADD start_time TEXT");
			
			// Suppression des agendas présents
			db.delete("AGENDA", null, null);
			
			// Suppression de toutes les données dans la table association entre les ENS et les agendas
			db.delete("ENS_AGENDA", null, null);
			
			// Ajout de deux champs dans la table POI
			db.execSQL("ALTER TABLE POI ADD is_basque BOOLEAN DEFAULT FALSE");
			// The DEFAULT gives rows that already exist a false value for the new flags.
			db.execSQL("ALTER TABLE POI ADD is_occitan BOOLEAN DEFAULT FALSE");
			
			
			// NOUVEAU TELECHARGEMENT DES DONNEES DES ENS DEPUIS LE 1er JANVIER 2011
			
			// Création d'une variable de type ContentValues
			ContentValues values = new ContentValues();
			// Affectation de la façon suivante: (champ, valeur)
			values.put("need_update", true);
			// Setting need_update and moving last_download back to a fixed early timestamp makes
			// the next sync download ENS data again. This is needed because the agenda rows were
			// just deleted.
			values.put("last_download", "2011-01-01 00:00:00");
			
			// Mise à jour à true de need_update pour les ENS dont need_update n'est pas nul
			int nb_ens = db.update("ENS", values, "_id IN (select _id from ENS where need_update NOT NULL)", null);
			Log.d("DB", nb_ens + " ENS updated");
			
			db.setTransactionSuccessful();
	    	db.endTransaction();

	    	// Set only after the transaction has been ended.
	    	ON_1_TO_2_UPGRADE = true;
	    	
			Log.d("DB", "MyDatabase end");
		}
	}
}
