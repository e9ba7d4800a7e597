package fr.cg64.nature64.data;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralrilix.framework.utils.PzLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Service permettant de télécharger les medias
 */
public class MediaDownloaderService extends IntentService {

	// Nom et chemin du dossier devant recevoir les medias téléchargés
	public static final String EXTRA_SAVE_FOLDER = "com.ralrilix.framework.network.EXTRA_SAVE_FOLDER";
	// ID de l'ENS dont on cherche à télécharger le media
	public static final String EXTRA_ENS_ID = "com.ralrilix.framework.network.EXTRA_ENS_ID";
	// Messenger permettant d'envoyer des messages a l'activite appelante et plus precisement au MessageHandler
	public static final String EXTRA_MESSENGER = "com.ralrilix.framework.network.EXTRA_MESSENGER";
	
	// Le téléchargement du média a été effectué
	public final static int MEDIA_DOWNLOADED = 1;
	// Démarrage du téléchargement du données
	public final static int START_PROCESS 	 = 2;
	// Une erreur s'est produite pendant le téléchargement du media
    public final static int ERROR 			 = 0;
    
    // Client permettant de télécharger le média
	private HttpClient client = null;

	/**
	 * The name is passed to IntentService for its worker thread. Intents are handled one at a time
	 * on that thread.
	 */
	public MediaDownloaderService() {
		super("Downloader");
	}
	
	/**
	 * Création du service. Initialisation du client http
	 */
	@Override
	public void onCreate(){
		super.onCreate();
		// One HTTP client serves every intent handled between onCreate and onDestroy. It is shut
		// down only in onDestroy.
		client = new DefaultHttpClient();
	}
	
	/**
	 * Service détruit. On ferme la connection du client http
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		client.getConnectionManager().shutdown();
	}
	
	/**
	 * Dès que le service est appelé avec un envoi d'informations
	 */
	@Override
	public void onHandleIntent(Intent intent){
		
		// The intent must carry a data URI. getData() is dereferenced without a null check.
		Bundle extras = intent.getExtras();
		
		// Récupération de l'URL contenue dans l'objet Intent
		HttpGet getMethod = new HttpGet(intent.getData().toString());
		// Starts at 0, which is ERROR, so the message reports ERROR unless one of the two attempts
		// succeeds.
		int result = ERROR;
			
		try {
			// Téléchargement du Media
			download(getMethod, intent.getDataString());
			
			// Réponse de type: MEDIA_DOWNLOADED
			result = MEDIA_DOWNLOADED;
		} catch (IOException e) {
			// A single retry with the same HttpGet. A second IOException is logged and not thrown
			// further.
			try {
				PzLog.e("Error in file download: " + e.getMessage() + " --> Retrying");
				download(getMethod, intent.getDataString());
				
				// Réponse de type: MEDIA_DOWNLOADED
				result = MEDIA_DOWNLOADED;
			} catch (IOException e1){
				PzLog.e("Error in file download: " + e.getMessage());
			}
			
		}
		
		// Envoi du message au handler pour prévenir du résultat du téléchargement
		if (extras != null){
			// Recuperation du messenger associe a l'envoi de messages au handler
			Messenger messenger = (Messenger) extras.get(EXTRA_MESSENGER);
			Message msg = Message.obtain();
			msg.what = result;
			// The ENS id travels in arg1. Bundle.getInt gives 0 when the extra is absent.
			msg.arg1 = extras.getInt(EXTRA_ENS_ID);
			
			try {
				messenger.send(msg);
				PzLog.d("File downloaded: " + intent.getData().toString());
	        } catch (RemoteException e1) {
	            PzLog.w("Exception sending message: " + e1.getMessage());
	        }
		}
	}
	
	/**
	 * Download du média en cours
	 * @param getMethod: url utilisée pour le get
	 * @param url: url du média, servant à construire le nom du fichier
	 * @throws IOException
	 */
	private void download(HttpGet getMethod, String url) throws IOException{
		// Gestion de la reponse
		ResponseHandler<byte[]> responseHandler = new ByteArrayResponseHandler();
		// The whole body is read into memory before the existence check, so it is fetched even
		// when the file is already on disk.
		byte[] response = client.execute(getMethod, responseHandler);
		File file;
		
		// Ouverture du nouveau fichier a ecrire
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
		  .append("/Android/data/")
		  .append(getPackageName())
		  .append("/files");

		file = new File(sb.toString(), url.replace('/', '_').replace(':', '_'));
		
		// Le fichier n'est écrit que s'il n'existe pas encore
		if (!file.exists()){
			// Creation et ecriture du nouveau fichier
			FileOutputStream fos = new FileOutputStream(file.getPath());
			try {
				fos.write(response);
			} finally {
				fos.close();
			}
		}
	}

}
