/*
 * Static helpers that move images between the network, external storage and Bitmap objects.
 * Downloads use a client from NetworkUtils.createHttpClient and either stream the body into a file
 * under the external storage directory plus cacheDir, or decode it straight into a Bitmap.
 * saveImageToSDCache, loadImageFromSDCache and the URL overload of downloadBitmapToSD share one
 * naming rule: ".png" is appended to the given file name. The other loaders take full file paths,
 * and may sample down to a requested size. resizeBitmap rewrites a file in place, and a mirror
 * matrix built once in the static block serves horizontal flipping.
 */
package com.cyrilia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageUtils {
	
	/**
	 * Mirrors about the y axis: x becomes -x and y is unchanged. Bitmap.createBitmap shifts the
	 * mapped bounds back to the origin, so the output has the input's size.
	 */
	static Matrix matrixMirrorY = new Matrix();
	
	static{
		float af[] = new float[9];
        af[0]= -1;  af[1]= 0;  af[2]=0;
        af[3]= 0;   af[4]= 1;  af[5]=0;
        af[6]= 0;   af[7]= 0;  af[8]=1;
        matrixMirrorY.setValues(af);    
	}
	public static Bitmap getHorizontalFlippedBitmap(Bitmap bitmap){
		
        // The static matrix is copied into a fresh one through postConcat, so the shared instance
        // is only read here.
        Matrix matrix = new Matrix();
        matrix.postConcat(matrixMirrorY);

        Log.d("ImageUtils", "Flipping: "+bitmap);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
    
	public static Drawable loadDrawableImage(String url){
    	Drawable image = null;
    	// The cast expects getContent to return an InputStream. Any other type throws
    	// ClassCastException, which neither catch handles, so it reaches the caller.
    	try (InputStream in = (InputStream)fetch(url)) {
    		// createFromStream gives null for data it cannot decode; "src" is only the source name
    		// given to the drawable.
    		image = Drawable.createFromStream(in, "src");			
		}
		catch (MalformedURLException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}
		// Null after a malformed URL, an I/O failure or undecodable data.
		return image;
    }
    
    private static Object fetch(String address) throws MalformedURLException,IOException {
    	URL url = new URL(address);
    	return url.getContent();
    }
    
    /**
     * Streams the body at url to <external storage><cacheDir>/<filename>.png and returns true on
     * success. It also returns true when the response has no entity, in which case no file is
     * written.
     */
    public static boolean downloadBitmapToSD(String url, String filename, String cacheDir) {
		HttpClient client =  NetworkUtils.createHttpClient();		   
		HttpGet getRequest;
		
        try {
        	String encodedUrl = url.substring(0, url.lastIndexOf('/') + 1);
        	encodedUrl += URLEncoder.encode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
        	encodedUrl = encodedUrl.replace("+", "%20");
           getRequest = new HttpGet(encodedUrl);
        }catch (UnsupportedEncodingException e ) {
           Log.w("ImageUtils", "Error while retrieving bitmap from " + url);
           Log.w("ImageUtils", e.getMessage());
           return false;
        }
        
        try {           
        	// From here on, any exception aborts the request and makes the method return false.
        	HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 is accepted. Any other status, including other 2xx codes, returns false and
            // writes nothing.
            if (statusCode != HttpStatus.SC_OK) { 
                Log.w("ImageUtils", "Error " + statusCode + " while retrieving bitmap from " + url); 
                return false;
            }
            
            final HttpEntity entity = response.getEntity(); 
            if (entity != null) {
                InputStream inputStream = null;
            	try {   
            		inputStream = entity.getContent();
            		
            		// cacheDir is joined by plain string concatenation, so it needs a leading
            		// separator, as in "/cache".
            		File path = new File(Environment.getExternalStorageDirectory() + cacheDir);
            		// The result of mkdirs is ignored; if the directory is missing, the
            		// FileOutputStream below throws and the method returns false.
            		path.mkdirs();
            		// The ".png" suffix is what loadImageFromSDCache looks for, whatever format
            		// the bytes really are.
            		File file = new File(path, filename + ".png");
            		try (FileOutputStream os = new FileOutputStream(file)) {
            		  // Load the content until the end of the stream
            		byte[] buffer = new byte[1024 * 10];
            		int bufferLength = 0; // used to store a temporary size of the buffer
            		// read returns -1 at end of stream. The "> 0" test also stops on a zero-length
            		// read.
            		while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
      			     os.write(buffer, 0, bufferLength);
      			  }
            		} catch (IOException e) {
            			// A partial file would later pass for the whole image.
            			file.delete();
            			// The source stream is closed and the content consumed in the finally
            			// block first. The outer catch then aborts the request and returns false.
            			throw e;
            		}

                } finally { 
                    if (inputStream != null) {
                        inputStream.close();  
                    }
                    // Releases the connection once the stream is closed. If this throws, the outer
                    // catch handles it like any other IOException.
                    entity.consumeContent();
                }
            }else{
            	// With no entity the method falls through and returns true.
            	Log.w("ImageUtils", "I/O error while retrieving bitmap from " + url  + " Entity is null"); 
            }
        } catch (IOException e) {
            // getRequest is always assigned here, because a failed encoding returned earlier.
            // abort drops the connection so a half-read response is not reused.
            getRequest.abort();
            Log.w("ImageUtils", "I/O error while retrieving bitmap from " + url, e); 
            return false;
        } catch (IllegalStateException e) {
            getRequest.abort();
            Log.w("ImageUtils", "Incorrect URL: " + url);
            return false;
        } catch (Exception e) {
            getRequest.abort();
            Log.w("ImageUtils", "Error while retrieving bitmap from " + url, e);
            return false;
        }         
        return true;
	}
    
    /**
     * Copies an already opened PageResponse stream to <external storage><cacheDir>/<filename>,
     * with no suffix added. loadImageFromSDCache therefore finds it only if filename ends in
     * ".png" and the loader is given the name without that suffix. The stream is closed here, so
     * the caller cannot read it again.
     */
    public static boolean downloadBitmapToSD(PageResponse pageResponse, String filename, String cacheDir, boolean addNoMedia) {
		try {   
			// A PageResponse built from an HTML string has a null stream. read then throws
			// NullPointerException, which the generic catch turns into false.
			InputStream inputStream = pageResponse.getInputStream();
			
			try{
				File path = new File(Environment.getExternalStorageDirectory() + cacheDir);
				if (!path.exists()){
					path.mkdirs();
				}
				
				// Create a .nomedia file to avoid system scanner to include media files
				if (addNoMedia){
					File nomedia = new File(path, ".nomedia");
					if (!nomedia.exists()){
						Log.d("SAVE TO SD CACHE", "Creating .nomedia file");
						// If this creation throws, the method returns false before any image bytes
						// are written.
						nomedia.createNewFile();
					}
				}
				
				File file = new File(path, filename);
				Log.d("SAVE TO SD CACHE", "Saving image " + file.getAbsolutePath());
				try (FileOutputStream os = new FileOutputStream(file)) {
					// Load the content until the end of the stream
					byte[] buffer = new byte[1024 * 10];
					int bufferLength = 0; // used to store a temporary size of the buffer
					while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
						os.write(buffer, 0, bufferLength);
					}
				} catch (IOException e) {
					// A partial page would later pass for a downloaded one.
					file.delete();
					// The finally block still closes the source stream before the outer catch
					// returns false.
					throw e;
				}
			} finally { 
				if (inputStream != null) {
					inputStream.close();  
				}
			}
        }catch (IOException e) {
        	e.printStackTrace();
            Log.w("ImageUtils", "I/O error while retrieving bitmap from PageResponse", e); 
            return false;
        }  catch (Exception e) {
        	e.printStackTrace();
            Log.w("ImageUtils", "I/O error while retrieving bitmap from PageResponse", e); 
            return false;
        }         
        return true;
	}
    
    /**
     * Downloads url and decodes it in memory. It returns defaultBitmap on a non-200 status, and
     * the decoded bitmap on success. It returns null if the URL can't be encoded, if there is no
     * entity, or if any exception occurs.
     */
    public static Bitmap downloadBitmap(String url, Bitmap defaultBitmap) {
		HttpClient client =  NetworkUtils.createHttpClient();		   
		HttpGet getRequest;
		
        try {
        	// Same last-segment encoding as the URL overload of downloadBitmapToSD, for example "a
        	// b.jpg" becomes "a%20b.jpg".
        	String encodedUrl = url.substring(0, url.lastIndexOf('/') + 1);
        	encodedUrl += URLEncoder.encode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
        	encodedUrl = encodedUrl.replace("+", "%20");
			getRequest = new HttpGet(encodedUrl);
			
			Log.d("BITMAP LOADING", "URL: " + url);
			Log.d("BITMAP LOADING", "ENCODED URL: " + encodedUrl);
        }catch (UnsupportedEncodingException e ) {
           return null;
        }
        try {           
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) { 
                Log.w("ImageUtils", "Error " + statusCode + " while retrieving bitmap from " + url); 
                return defaultBitmap;
            }
            
            final HttpEntity entity = response.getEntity();
            
            if (entity != null) {
                InputStream inputStream = null;
            	try {   
                    inputStream = entity.getContent();
            		// The parameter is reused to hold the result. When decodeStream can't decode
            		// the data it returns null, so null is returned here, not the default.
            		defaultBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                } finally { 
                    if (inputStream != null) {
                        inputStream.close();  
                    }
                    entity.consumeContent();
                }
                return defaultBitmap;
            }
        } catch (IOException e) {
            getRequest.abort();
            Log.w("ImageUtils", "I/O error while retrieving bitmap from " + url, e); 
        } catch (IllegalStateException e) {
            getRequest.abort();
            Log.w("ImageUtils", "Incorrect URL: " + url);
        } catch (Exception e) {
            getRequest.abort();
            Log.w("ImageUtils", "Error while retrieving bitmap from " + url, e);
        }         
        // Reached after a caught exception, or when the response had no entity.
        return null;
	}
    
    /**
     * Writes image as <external storage><cacheDir>/<filename>.png and returns that absolute path,
     * or null if an exception is thrown. PNG is lossless, so the quality argument 0 does not
     * change the output.
     */
    public static String saveImageToSDCache(String filename, Bitmap image, String cacheDir){
		String fullfilepath = null;
		
		try {
			File path = new File(Environment.getExternalStorageDirectory() + cacheDir);
			path.mkdirs();
			File file = new File(path, filename + ".png");
			fullfilepath = file.getAbsolutePath();
			Log.d("SAVE TO SD CACHE", "Saving image " + file.getAbsolutePath());
			FileOutputStream os = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 0, os);
			os.close();
		} catch (Exception e) {
			Log.w("SAVE TO SD CACHE", "Error writing file", e);
			fullfilepath = null;
		}
		
		return fullfilepath;
	}
	
	/**
	 * Reads <external storage><cacheDir>/<filename>.png. It returns null if the file is missing,
	 * empty or undecodable. OutOfMemoryError is caught as well, so a cached image too large to
	 * decode also gives null instead of ending the app.
	 */
	public static Bitmap loadImageFromSDCache(String filename, String cacheDir) {
		Bitmap bitmap = null;
		FileInputStream inputStream = null;
		
		try {		
			File path = new File(Environment.getExternalStorageDirectory() + cacheDir);
			File file = new File(path, filename + ".png");
			Log.d("LOAD FROM SD CACHE", "Loading image " + file.getAbsolutePath());
			if (!file.exists()){
				return null;
			}
			
			inputStream = new FileInputStream(file);
			// An empty file makes available() return 0; that case is logged and the bitmap stays
			// null.
			if (inputStream != null && inputStream.available() > 0) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
			else{
				Log.w("LOAD FROM SD CACHE", "Can't load from external storage");
			}
		} catch (OutOfMemoryError e){
			Log.e("LOAD FROM SD CACHE", "error loading image: " + e.getMessage());
		} catch (Exception e) {
			Log.e("LOAD FROM SD CACHE", "error loading", e);
		} finally {
			FileUtils.close(inputStream);
		}
		return bitmap;
	}
	
	/**
	 * Decodes a file by full path, with no cache directory or suffix applied. Unlike
	 * loadImageFromSDCache, it does not catch OutOfMemoryError, which goes on to the caller.
	 */
	public static Bitmap loadImage(String filename) {
		Bitmap bitmap = null;
		FileInputStream inputStream = null;
		
		try {		
			File file = new File(filename);
			Log.d("LOAD IMAGE", "Loading image " + file.getAbsolutePath());
			if (!file.exists()){
				return null;
			}
			
			inputStream = new FileInputStream(file);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inPurgeable lets the decoded pixels be reclaimed and decoded again when needed, on
			// platform releases that honour the flag.
			options.inPurgeable = true;
			
			Log.w("LOAD FROM SD CACHE", "Purgeable: " + options.inPurgeable);
			
			if (inputStream != null && inputStream.available() > 0) {
				bitmap = BitmapFactory.decodeStream(inputStream,null,options);
			}
			else{
				Log.w("LOAD FROM SD CACHE", "Can't load from external storage");
			}
		} catch (Exception e) {			
			Log.e("LOAD FROM SD CACHE", "error loading", e);
		} finally {
			FileUtils.close(inputStream);
		}
		return bitmap;
	}
	
	/**
	 * Decodes the file at about the size needed for w x h, in two passes. A bounds-only decode
	 * fills outWidth and outHeight; the file is then reopened, because that pass consumed the
	 * stream, and decoded with the sample size from calculateInSampleSize. It returns null for a
	 * missing or empty file, and after any exception.
	 */
	public static Bitmap loadScaledImage(String filename, int w, int h) {
		Bitmap bitmap = null;
		FileInputStream inputStream = null;
		
		try {		
			File file = new File(filename);
			Log.d("LOAD IMAGE", "Loading image " + file.getAbsolutePath());
			if (!file.exists()){
				return null;
			}
			
			inputStream = new FileInputStream(file);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			
			if (inputStream != null && inputStream.available() > 0) {
				// In bounds-only mode decodeStream returns null and only fills the out sizes, so
				// bitmap stays null until the second pass.
				options.inJustDecodeBounds = true;
				
				// With the two densities equal, no density scaling is applied, so the output size
				// depends only on inSampleSize.
				options.inDensity = 300;
				options.inTargetDensity = 300;

				  
				bitmap = BitmapFactory.decodeStream(inputStream,null,options);
				
				options.inSampleSize = calculateInSampleSize(options, w, h);
				options.inPurgeable = true;
				
				Log.w("LOAD FROM SD CACHE", "Sample Size: " + options.inSampleSize);
				inputStream.close();
				
				inputStream = new FileInputStream(file);
				if (inputStream != null && inputStream.available() > 0) {
					options.inJustDecodeBounds = false;
					// The decoder rounds inSampleSize down to a power of two, so a computed 3
					// decodes like 2.
					bitmap = BitmapFactory.decodeStream(inputStream,null,options);
				}
				else{
					Log.w("LOAD FROM SD CACHE", "Can't load from external storage");
					return null;
				}
			}
			else{
				Log.w("LOAD FROM SD CACHE", "Can't load from external storage");
				return null;
			}
		} catch (Exception e) {			
			Log.e("LOAD FROM SD CACHE", "error loading", e);
		} finally {
			FileUtils.close(inputStream);
		}
		return bitmap;
	}
	
	// Calculate sample size util method
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // The sample size stays 1 when the image already fits both limits. For a 4000x3000 image
	    // with an 800x800 request, heightRatio is round(3.75) = 4 and widthRatio is 5. The smaller
	    // value, 4, is chosen, which decodes to 1000x750.
	    if (height > reqHeight || width > reqWidth) {
	        int heightRatio = Math.round((float)height / reqHeight);
	        int widthRatio = Math.round((float)width / reqWidth);

	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	/**
	 * Overwrites the file at path with a quality-80 JPEG that fits inside dstWidth x dstHeight and
	 * keeps the aspect ratio. It runs a bounds-only decode, then a sampled RGB_565 decode, then an
	 * exact scale. IOException is logged, and the file is left untouched unless the failure
	 * happens during the final write.
	 */
	public static void resizeBitmap(String path, int dstWidth, int dstHeight) {
	        try {
	            // Create an input stream for reading in image data
	            InputStream in = new FileInputStream(path);

	            // Decode the dimensions of the stored image
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeStream(in, null, options);
	            in.close();

	            // Save the dimensions
	            int inWidth = options.outWidth;
	            int inHeight = options.outHeight;

	            // Create another stream for the rough bitmap
	            in = new FileInputStream(path);

	            // Decode a rough bitmap that is only about as big as we need
	            options = new BitmapFactory.Options();
	            // Integer division floors each ratio and the larger one wins. 4000x3000 into
	            // 800x800 gives max(5, 3) = 5, which the decoder rounds down to 4, producing the
	            // 1000x750 rough bitmap below. A zero destination size throws ArithmeticException,
	            // which the IOException catch does not handle.
	            options.inSampleSize = Math.max(inWidth / dstWidth, inHeight / dstHeight);
	            // RGB_565 uses half the memory of ARGB_8888 and drops alpha, which the JPEG output
	            // cannot store anyway.
	            options.inPreferredConfig = Bitmap.Config.RGB_565;
	            Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);
	            in.close();
	            // Undecodable data returns here, before the file is opened for writing.
	            if (roughBitmap == null)
	                return;

	            // Now create a matrix with the correct scale value
	            Matrix m = new Matrix();

	            RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
	            RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
	            // CENTER keeps the aspect ratio, so the x and y scales of the matrix
	            // are equal. A 1000x750 rough bitmap fitted to 800x800 uses scale 0.8, giving
	            // 800x600.
	            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
	            // Only MSCALE_X and MSCALE_Y are read below; the translation that centres the
	            // image is not used, since only the target size matters.
	            float[] values = new float[9];
	            m.getValues(values);

	            // Scale the rough bitmap
	            Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[Matrix.MSCALE_X]), (int) (roughBitmap.getHeight() * values[Matrix.MSCALE_Y]), true);
	            
	            // Resave the resized image over the original file
	            // Create an output stream for rewriting the file
	            try (FileOutputStream out = new FileOutputStream(path)) {
	                // Save the scaled bitmap
	                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
	            } catch (Exception e) {
					// Opening the output stream has already emptied the file, so a failure here
					// leaves it incomplete.
					Log.e("Image", e.getMessage(), e); 
	            }
	        } catch (IOException e) {
				Log.e("Image", e.getMessage(), e); 
	        }
	    }
}
