/*
 * Manages stored media records (photos, audio, videos and media-field files) for task activities
 * on top of the generic CRUD service. It also turns captured or picked media into bytes or files
 * that are ready to store. Photo capture and gallery picks share one pipeline: load the image,
 * undo its EXIF orientation, stamp the caption text in a top-left box, re-encode it as JPEG, then
 * check the size limit and that data exists before returning a ReadBytesResult. Creating and
 * deleting photo records keeps the PhotoManager counters in step. A static list lets separate
 * instances share one set of photo records until it is released.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.iceteck.silicompressorr.SiliCompressor;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.dao.MediaHistoricalDAO;
import com.cyvavik.umovandroid.imagegallery.MediaGallery;
import com.cyvavik.umovandroid.imagemanager.ImageManager;
import com.cyvavik.umovandroid.imagemanager.ImageManagerFactory;
import com.cyvavik.umovandroid.imagemanager.ImageManagerWithTempImagePath;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.model.WriteFileResult;
import com.cyvavik.umovandroid.util.ImageUtils;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;
import java.util.List;

public class MediaHistoricalService extends CrudService<MediaHistorical>{

	/**
	 * Static, so every instance of this service in the process shares the same list. It stays null
	 * until set and is cleared again by releasePhotosHistoricals.
	 */
	private static List<MediaHistorical> photosHistoricals = null;
	private MediaHistoricalDAO mediaHistoricalDAO;
	private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
	private ImageService imageService;
	private FieldHistoricalService fieldHistoricalService;
	private FeatureToggle featureToggle;
	private UMovUtils umovUtils;

	/**
	 * The DAO is handed to the parent and then read back as its concrete type for the
	 * media-specific queries. The feature toggle is read once here, so an existing instance does
	 * not see later toggle changes.
	 */
	public MediaHistoricalService(Context context){
		super(new MediaHistoricalDAO(context));
		mediaHistoricalDAO = (MediaHistoricalDAO) getDAO();
		audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getContext());
		imageService = new ImageService(context);
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
		umovUtils = new UMovUtils(context);
	}
	
	/**
	 * Starts from a successful empty result and merges each per-change result into it through the
	 * two-argument DataResult constructor, so an empty list returns that initial success. Each
	 * change rewrites one local task id to its central id.
	 */
	public DataResult<MediaHistorical> changeTaskIds(List<TaskIdChange> taskIdChanges){
		DataResult<MediaHistorical> dataResult = new DataResult<MediaHistorical>(true,"",null);
		for (TaskIdChange taskIdChange : taskIdChanges)
		{
			DataResult<MediaHistorical> curDataResult = mediaHistoricalDAO.replaceTaskIdWithCentralId(taskIdChange.getCurrentId(),taskIdChange.getNewId());
			dataResult = new DataResult<MediaHistorical>(dataResult,curDataResult);
		}
		return dataResult;
	}

	/**
	 * For every stored media record, looks up activity historicals by the record's task and
	 * activity, links the record to the first one found and saves it. Records with no match are
	 * left unchanged. This issues one lookup per record.
	 */
	public void updateActivityHistoricalIds(){
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());

		DataResult<MediaHistorical> mediaHistoricals = mediaHistoricalDAO.retrieveAll();

		for(MediaHistorical mediaHistorical :  mediaHistoricals.getQueryResult())
		{
			List<ActivityHistorical> activityHistoricals =  activityHistoricalService.retrieveByTaskAndActivityTask(mediaHistorical.getTaskId(), mediaHistorical.getActivityId()).getQueryResult();
			if(activityHistoricals.size()>0)
			{
				mediaHistorical.setActivityHistoricalId(activityHistoricals.get(0).getId());
				update(mediaHistorical);
			}
		}
	}

	/**
	 * Writes the shared static list, so the value is visible through any other instance's getter.
	 */
	public void setPhotosHistoricals(List<MediaHistorical> photosHistoricals) {
		MediaHistoricalService.photosHistoricals = photosHistoricals;
	}

	public List<MediaHistorical> getPhotosHistoricals() {
		return photosHistoricals;
	}

	public void releasePhotosHistoricals() {
		photosHistoricals = null;
	}


	/**
	 * The file is removed before the record. Only photos (type 0) created outside a media field
	 * decrement the photo counter, mirroring createMediaImageHistoricalForActivityTask, which
	 * increments it. Media-field records never touch the counter.
	 */
	@Override
	public DataResult<MediaHistorical> delete(MediaHistorical mediaHistorical){
		umovUtils.deleteFile(mediaHistorical.getFileNameWithPath());

		// media type 0 is a photo
		if (mediaHistorical.getMediaType() == 0 && !mediaHistorical.isMediaByMediaField())
			PhotoManager.getInstance(getContext()).decrementPhotoCounter();

		return super.delete(mediaHistorical);
	}

	public DataResult <MediaHistorical> retrieveActivityTaskImagesByTaskIdAndActivityTask(long taskId, long activityId) {
		return mediaHistoricalDAO.retrieveActivityTaskImagesByTaskIdAndActivityTask(taskId, activityId);
	}
	
	public DataResult<MediaHistorical> deleteByActivityHistorical(ActivityHistorical activityHistorical){
		return mediaHistoricalDAO.deleteByActivityHistoricalId(activityHistorical.getId());
	}
	
	public DataResult<MediaHistorical> deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(ActivityHistorical trigActivityHistorical){
		return mediaHistoricalDAO.deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(trigActivityHistorical);
	}
	
	public MediaHistorical retrieveAudioFromActivityTaskByActivityHistorical(ActivityHistorical trigActivityHistorical){
		return mediaHistoricalDAO.retrieveAudioFromActivityTaskByActivityHistorical(trigActivityHistorical);
	}

	/**
	 * Camera shots are read from a temporary path. Other sources get a manager that the factory
	 * chooses from the intent's uri, which is null when data is null. The size check runs before
	 * the empty-data check, and any exception becomes a failed result carrying the exception
	 * message.
	 */
	public ReadBytesResult onPhotoTaken(Intent data, String textOnImage, boolean takePhotoFromCamera, ContentResolver contentResolver) {
		ImageManager imageManager = null;
		Bitmap bitmap =null;
		String imagePath = null;
		ReadBytesResult result = new ReadBytesResult();
		try {
			if(takePhotoFromCamera) {
				imageManager = new ImageManagerWithTempImagePath(getContext());
			} else  {
				Uri originalPath = (data != null) ? data.getData() : null;
				ImageManagerFactory imageManagerFactory = new ImageManagerFactory();
				imageManager = imageManagerFactory.createImageManager(getContext(), originalPath);
			}

			byte[] bytes;
			// With big images enabled, the original file is processed as bytes and the local
			// bitmap stays null. Otherwise a resized bitmap is rotated, captioned and encoded, and
			// that bitmap is the one recycled in finally.
			if(featureToggle.isEnableLoadAndCaptureBigImages()) {
				bytes = imageManager.loadOriginalPhotoFile();
				bytes = applyTransformOnImageDataFromExif(bytes, imageManager.getExifInterface(), false);
				bytes = writeTextOverImageData(textOnImage, bytes);
			} else {
				bitmap = imageManager.loadResizedImagePhotoFile();
				bitmap = applyTransformOnImageFromExif(bitmap, imageManager.getExifInterface());
				bitmap = writeTextOverImage(textOnImage, bitmap);
				bytes = ImageUtils.convertBitmapToJpeg(getContext(), bitmap);
			}

			imagePath = imageManager.getImagePath();
			// Size is measured on the final encoded bytes, after rotation and captioning.
			if(umovUtils.photoExceedsSize(bytes.length)) {
				result.setSuccess(false);
				result.setMessage(getContext().getString(R.string.mediaExceedsSize));
			} else {
				verifyIfHasMediaData(bytes, result);
			}
		} catch (Exception e) {
			result.setSuccess(false);
			result.setMessage(e.getMessage());
		} finally {
			if (imageManager != null) {
				imageManager.setImagePath(imagePath);
				imageManager.deleteImageFile(data, contentResolver);
			}
			if(bitmap!=null){
				bitmap.recycle();
			}
		}
		return result;
	}

	/**
	 * Follows the same steps as onPhotoTaken but reads bytes from the gallery uri. The big-images
	 * toggle is passed into bitmap decoding instead of choosing a branch. A null intent fails
	 * inside the try and comes back as a failed result.
	 */
	public ReadBytesResult onImagePickedFromGalery(Activity activity, Intent data, String textOnImage){
		ReadBytesResult result = new ReadBytesResult();

		try {

			MediaGallery mediaGallery = new MediaGallery(activity);

			byte[] bytes = mediaGallery.getMediaFromGallery(data.getData());
			bytes = applyTransformOnImageDataFromExif(bytes, mediaGallery.getExifInterfaceOfImageFromGallery(data.getData()), featureToggle.isEnableLoadAndCaptureBigImages());
			bytes = writeTextOverImageData(textOnImage, bytes);

			if(umovUtils.photoExceedsSize(bytes.length)) {
				result.setSuccess(false);
				result.setMessage(getContext().getString(R.string.mediaExceedsSize));
			}
			else {
				verifyIfHasMediaData(bytes, result);
			}

		} catch (Exception e) {
			result.setSuccess(false);
			result.setMessage(e.getMessage());
		}

		return result;
	}

	/**
	 * Compresses the picked video into the videos directory and checks the compressed file, not
	 * the source, against the video size limit. An oversize output is deleted. Success returns the
	 * compressed file path rather than bytes.
	 */
	public ReadBytesResult onVideoPickedFromGalery(Activity activity, Intent data){
		ReadBytesResult result = new ReadBytesResult();

		try {

			MediaGallery mediaGallery = new MediaGallery(activity);
			String pathReturned = mediaGallery.getMediaPathFromUri(data.getData());
			String filePathToSave = new VideoService(getContext()).getVideosDirectoryPath();
			String compressedFilePath = SiliCompressor.with(getContext()).compressVideo(pathReturned, filePathToSave);
			File compressedVideoFile = new File(compressedFilePath);

			if(umovUtils.videoExceedsSize(compressedVideoFile.length())) {
				compressedVideoFile.delete();
				result.setSuccess(false);
				result.setMessage(getContext().getString(R.string.mediaExceedsSize));
			}
			else {
				result.setSuccess(true);
				result.setFilePath(compressedFilePath);

			}

		} catch (Exception e) {
			result.setSuccess(false);
			result.setMessage(e.getMessage());
		}

		return result;
	}

	/**
	 * Null or zero-length bytes give a failure with the invalid-media message; otherwise the bytes
	 * become the result data.
	 */
	private void verifyIfHasMediaData(byte[] bytes, ReadBytesResult result) {
		if (bytes != null && bytes.length > 0) {
			result.setSuccess(true);
			result.setData(bytes);
		}
		else {
			result.setSuccess(false);
			result.setMessage(getContext().getResources().getString(R.string.invalidMediaByteArray));
		}
	}

	/**
	 * The context is cast to Activity, so this path needs the service to have been built with an
	 * Activity context.
	 */
	public ReadBytesResult onVideoRecorded(Intent data, ContentResolver contentResolver){
		// The camera hands back the recorded video's uri: it is compressed into the videos folder as a picked one.
		return onVideoPickedFromGalery((Activity) getContext(), data);
	}
	
	/**
	 * Expects the record to exist: an empty query result makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public MediaHistorical retrieveById(java.lang.Long id){
		DataResult<MediaHistorical> dataResult = mediaHistoricalDAO.retrieveById(id);
		return dataResult.getQueryResult().get(0);
	}

	/**
	 * Leaves the bytes untouched when the text is empty or the bytes are null.
	 * BitmapFactory.decodeByteArray without options yields an immutable bitmap, so
	 * writeTextOverImage draws on a new copy, and the decoded bitmap can be recycled before the
	 * copy is encoded.
	 */
	public byte[] writeTextOverImageData(String textOnImage, byte[] bytes) {

		if (!TextUtils.isEmpty(textOnImage) && bytes != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			Bitmap resultBitmap = writeTextOverImage(textOnImage, bmp);
			bmp.recycle();
			bytes = ImageUtils.convertBitmapToJpeg(getContext(), resultBitmap);
			resultBitmap.recycle();
		}

		return bytes;
	}

	/**
	 * A mutable bitmap is drawn on in place and returned as is. An immutable one is first copied
	 * into a new ARGB_8888 bitmap, leaving the input unchanged. Empty text, a null bitmap or a
	 * zero-sized bitmap returns the input untouched.
	 */
	public Bitmap writeTextOverImage(String textOnImage, Bitmap bitmap) {

		if (!TextUtils.isEmpty(textOnImage) && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {

			Bitmap imageResult;
			Canvas canvas;

			if (bitmap.isMutable()) {
				canvas = new Canvas(bitmap);
				imageResult = bitmap;

			} else {
				imageResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(imageResult);
				canvas.drawBitmap(bitmap, 0, 0, null);
			}

			writeTextOverCanvas(textOnImage, canvas, Color.WHITE, true);
			bitmap = imageResult;
		}

		return bitmap;
	}

	/**
	 * Padding and text size scale with the canvas. For 1000x750, padding is 20, the background
	 * margin is 10, text size is 30 (3% of the longer side) and lines wrap at 960. The box behind
	 * the text spans only the widest wrapped line plus the half-padding margin. Returns the layout
	 * height, or 0 when nothing is drawn, so callers can place content below it.
	 */
	public int writeTextOverCanvas(String textOnImage, Canvas canvas, int textColor, boolean enableTextBackground){

		int currentText_Y = 0;

		if (!TextUtils.isEmpty(textOnImage) && canvas.getWidth() > 0 && canvas.getHeight() > 0) {

			int textPadding = (int) (canvas.getWidth() * 0.02f);
			int halfTextPadding = textPadding / 2;
			int maxSize = canvas.getHeight() > canvas.getWidth() ? canvas.getHeight() : canvas.getWidth();
			float textSize = maxSize * 0.03f;

			TextPaint textPaint = new TextPaint();
			textPaint.setColor(textColor);
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

			Paint paint = new Paint();
			// Black at alpha 120 of 255 gives a semi-transparent backdrop behind the white text.
			paint.setARGB(120, 0, 0, 0);

			StaticLayout staticLayout = new StaticLayout(textOnImage, textPaint, canvas.getWidth() - (textPadding * 2), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			float maxLineWidth = getMaxLineWidthOfStaticLayout(staticLayout);

			// save and restore bracket the translation, so the caller's canvas matrix is unchanged
			// afterwards.
			canvas.save();
			canvas.translate(textPadding, textPadding);

			if (enableTextBackground) {
				canvas.drawRect(-halfTextPadding, -halfTextPadding, maxLineWidth + halfTextPadding, staticLayout.getHeight() + halfTextPadding, paint);
			}

			staticLayout.draw(canvas);
			currentText_Y = staticLayout.getHeight();
			canvas.restore();
		}

		return currentText_Y;
	}

	/**
	 * Wrapped lines can be shorter than the layout width, so the widest actual line sets the
	 * background width; the result is 0 if there are no lines.
	 */
	private float getMaxLineWidthOfStaticLayout(StaticLayout staticLayout) {
		float result = 0;
		for (int i = 0; i < staticLayout.getLineCount(); i++) {
			float currentLineWidth = staticLayout.getLineWidth(i);
			if (currentLineWidth > result)
				result = currentLineWidth;
		}
		return result;
	}

	/**
	 * Decodes the bytes, passing the toggle on to ImageUtils.createBitmapFromBytes. It rotates or
	 * mirrors only when the EXIF matrix is not identity, but always re-encodes to JPEG, so even
	 * unrotated input comes back re-compressed. The finally block recycles the bitmap after
	 * encoding.
	 */
	public byte[] applyTransformOnImageDataFromExif(byte[] bytesFromImageWithExif, ExifInterface exchange, boolean enableLoadAndCaptureBitImages) {
		final Matrix matrix = getMatrixFromExif(exchange);
		Bitmap bitmap = null;

		try {
			bitmap = ImageUtils.createBitmapFromBytes(getContext(), bytesFromImageWithExif, enableLoadAndCaptureBitImages);
			if (!matrix.isIdentity()) {
				bitmap = applyTransformOnImageFromExif(bitmap, exchange);
			}

			return ImageUtils.convertBitmapToJpeg(getContext(), bitmap);
		} finally {
			if (bitmap != null)
				bitmap.recycle();
		}
	}

	/**
	 * An identity orientation returns the same bitmap object. Otherwise a new filtered bitmap is
	 * built, with width and height swapped for the 90-degree cases: for example, 4000x3000 with
	 * orientation 6 becomes 3000x4000.
	 */
	public Bitmap applyTransformOnImageFromExif(Bitmap bitmap, ExifInterface exifInterface) {
		final Matrix matrix = getMatrixFromExif(exifInterface);

		if (matrix.isIdentity()) {
			return bitmap;
		} else {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
	}

	/**
	 * Maps the EXIF orientation tag (standard values 1 to 8) to the matrix that shows the image
	 * upright. A null interface, a missing tag (read as ORIENTATION_NORMAL) or an unknown value
	 * gives the identity matrix.
	 */
	private Matrix getMatrixFromExif(ExifInterface exifInterface) {

		final Matrix matrix = new Matrix();

		if (exifInterface != null) {

			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {

				case 1:
					break;

				case 2:
					matrix.setScale(-1, 1);
					break;

				case 3:
					matrix.setRotate(180);
					break;

				// Cases 4, 5 and 7 combine a rotation with a horizontal mirror, and postScale
				// applies the mirror after the rotation.
				case 4:
					matrix.setRotate(180);
					matrix.postScale(-1, 1);
					break;

				case 5:
					matrix.setRotate(90);
					matrix.postScale(-1, 1);
					break;

				case 6:
					matrix.setRotate(90);
					break;

				case 7:
					matrix.setRotate(-90);
					matrix.postScale(-1, 1);
					break;

				case 8:
					matrix.setRotate(-90);
					break;

				default:
					break;
			}

		}

		return matrix;
	}

	/**
	 * Photo records are type 0 and numbered by the caller. The PhotoManager counter and number are
	 * advanced, and the number is recorded, before the row is written; delete reverses the counter
	 * for such records.
	 */
	public void createMediaImageHistoricalForActivityTask(long taskId, long activityId, ActivityHistorical activityHistorical, String imageName, int currentImageNumber){

		MediaHistorical mediaHistorical = new MediaHistorical();

		mediaHistorical.setFileNameWithPath(imageName);
		mediaHistorical.setTaskId(taskId);
		mediaHistorical.setActivityId(activityId);

		mediaHistorical.setActivityHistoricalId(activityHistorical.getId());
		mediaHistorical.setMediaNumber(currentImageNumber);
		mediaHistorical.setIdentifier(activityHistorical.getIdentifier());
		mediaHistorical.setMediaType(0);

		PhotoManager.getInstance(getContext()).incrementPhotoCounter();
		PhotoManager.getInstance(getContext()).incrementPhotoNumber();
		PhotoManager.getInstance(getContext()).putPhotoNumber(mediaHistorical.getMediaNumber());

		create(mediaHistorical);
	}

	/**
	 * Each call writes an audio record with media number always 1 and type 1. The file path comes
	 * from the audio service using the activity's identifier.
	 */
	public void createMediaAudioHistoricalForActivityTask(long taskId, long activityId, ActivityHistorical activityHistorical){

		MediaHistorical mediaHistorical = new MediaHistorical();

		mediaHistorical.setFileNameWithPath(audioPlayerAndRecorderService.getAudioFileNameWithPath(activityHistorical.getIdentifier()));
		mediaHistorical.setTaskId(taskId);
		mediaHistorical.setActivityId(activityId);

		mediaHistorical.setActivityHistoricalId(activityHistorical.getId());
		mediaHistorical.setMediaNumber(1);
		mediaHistorical.setIdentifier(activityHistorical.getIdentifier());
		mediaHistorical.setMediaType(1);

		create(mediaHistorical);
	}

	/**
	 * Media-field records carry number -1, the caller's timestamp string as identifier and the
	 * component's answer as file path. Field types I, AR, DC and VD map to media types 0 to 3; any
	 * other type leaves the media type unset here. The returned id is read from the record after
	 * create.
	 */
	public long createMediaHistoricalForSectionField(TTComponent component, long taskId, long activityId, ActivityHistorical activityHistorical, String currentDateTimeMilisStr) {

		MediaHistorical mediaHistorical = new MediaHistorical();

		mediaHistorical.setMediaByMediaField(true);

		mediaHistorical.setActivityId(activityId);
		mediaHistorical.setTaskId(taskId);
		mediaHistorical.setActivityHistoricalId(activityHistorical.getId());
		mediaHistorical.setMediaNumber(-1);
		mediaHistorical.setIdentifier(currentDateTimeMilisStr);
		mediaHistorical.setFileNameWithPath(component.getAnswer());

		switch (component.getSectionField().getFieldType()) {

			case "I":
				mediaHistorical.setMediaType(0);
				break;

			case "AR":
				mediaHistorical.setMediaType(1);
				break;

			case "DC":
				mediaHistorical.setMediaType(2);
				break;

			case "VD":
				mediaHistorical.setMediaType(3);
				break;
		}

		create(mediaHistorical);

		return mediaHistorical.getId();
	}

	/**
	 * Deletes the answer file of each media component that has a non-empty answer but no current
	 * field historical for the current item, section field and grouping. The field historical
	 * service is created lazily on first use and then kept.
	 */
	public void deleteMediaFileWithoutFieldHistorical(List<TTComponent> components, TaskExecutionManager taskExecutionManager) {

		if (components != null && !components.isEmpty()) {

			if (fieldHistoricalService == null)
				fieldHistoricalService = new FieldHistoricalService(getContext());

			for (TTComponent component : components) {

				if (!TextUtils.isEmpty(component.getAnswer()) && component.isMediaType()) {

					if (fieldHistoricalService.retrieveCurrentFieldHistorical(
							component.getSectionField().getSectionId(),
							taskExecutionManager.getCurrentItem().getId(),
							component.getSectionField().getId(),
							taskExecutionManager.getCurrentItem().getGroupingDuplicateItemId(),
							taskExecutionManager) == null) {
						umovUtils.deleteFile(component.getAnswer());
					}
				}
			}
		}
	}

	/**
	 * Moves photos stored as bytes in older records into image files named by record id, clears
	 * the bytes and stores the new path. A failed write leaves the record unchanged, so a later
	 * run still finds its bytes and tries again. Records without bytes are skipped.
	 */
	public void saveImageFilesAndUpdateRecordsWithFileNameWithPathFromOldMediaHistoricalStructure() {

		DataResult<MediaHistorical> dataResult = retrieveAll();

		if (dataResult.isOk()) {

			List<MediaHistorical> mediaHistoricals = dataResult.getQueryResult();

			if (!mediaHistoricals.isEmpty()) {

				for (MediaHistorical mediaHistorical : mediaHistoricals) {

					byte[] oldPhotoBytes = mediaHistorical.getOldPhoto();

					if (oldPhotoBytes != null && oldPhotoBytes.length > 0) {

						WriteFileResult writeFileResult = imageService.saveImageFromOldMediaHistoricalStructure(oldPhotoBytes, mediaHistorical.getId());

						if (writeFileResult.isSuccess()) {
							mediaHistorical.setOldPhoto(null);
							mediaHistorical.setFileNameWithPath(writeFileResult.getFileNameWithPath());
							update(mediaHistorical);
						}
					}
				}
			}
		}
	}

	public DataResult<MediaHistorical> retrieveByActivityHistorical(long activityHistoricalId) {
		return mediaHistoricalDAO.retrieveByActivityHistorical(activityHistoricalId);
	}

	public boolean deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(long activityHistoricalId) {
		return mediaHistoricalDAO.deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(activityHistoricalId);
	}

	public DataResult<MediaHistorical> retrieveCompleted() {
		return mediaHistoricalDAO.retrieveCompleted();
	}
}
