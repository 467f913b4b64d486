package uts.sdk.modules.msNativeCall

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.TelsaVan.telsavanAIClient.ms_native_call.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Semaphore

class CustomCameraActivity : Activity() {

    private val TAG = "CustomCameraActivity"
    /**
     * This holds a LENS_FACING value, not a cameraIdList entry.
     */
    private var cameraId = CameraCharacteristics.LENS_FACING_BACK
    private val cameraOpenCloseLock = Semaphore(1)
    private lateinit var textureView: TextureView
    private lateinit var cameraCaptureBtn: ImageView
    private lateinit var flashOnBtn: ImageView
    private lateinit var flashOffBtn: ImageView
    private lateinit var flashAutoBtn: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var albumButton: ImageView
    private lateinit var cameraLenFlipBtn: ImageView
    private var screenWidth = 0
    private var screenHeight = 0
    private var flashMode = 0

    private var surfaceViewWidth = 0
    private var surfaceViewHeight = 0
    private lateinit var cameraManager: CameraManager
    private var cameraDevice: CameraDevice? = null
    private var cameraCaptureSession: CameraCaptureSession? = null
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var imageReader: ImageReader? = null
    private var previewSize: Size? = null
    private var pictureSize: Size? = null
    private lateinit var backgroundThread: HandlerThread

    private lateinit var backgroundHandler: Handler

    private val cameraUtil: CameraUtil = CameraUtil.getInstance()

    private var previewOrientation = 0
    private var picWidth = 0
    private var picHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting Full Screen Mode
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // These flags lay the content out behind the status bar, and the transparent colour lets
        // the preview show through.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.statusBarColor = Color.TRANSPARENT

        // setContentView must come after requestWindowFeature, which has to be called before any
        // content is set.
        setContentView(R.layout.camerapreview_activity)

        // Get references to views
        textureView = this.findViewById(R.id.textureView)
        textureView.surfaceTextureListener = surfaceTextureListener

        cameraCaptureBtn = findViewById(R.id.btnCapture) as ImageView
        flashOnBtn = findViewById(R.id.flashOnBtn) as ImageView
        flashOffBtn = findViewById(R.id.flashOffBtn) as ImageView
        flashAutoBtn = findViewById(R.id.flashAutoBtn) as ImageView
        ivBack = findViewById(R.id.iv_back) as ImageView
        albumButton = findViewById(R.id.albumButton) as ImageView
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager


        setAlbumThumbnail()
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        // Capture button
        cameraCaptureBtn.setOnClickListener {
            takePhoto()
        }

        // Flash on off button
        flashOnBtn.setOnClickListener {
            toggleFlash()
        }
        flashOffBtn.setOnClickListener {
            toggleFlash()
        }
        flashAutoBtn.setOnClickListener {
            toggleFlash()
        }

        // iv back button
        ivBack.setOnClickListener {
            finish()
        }

        albumButton.setOnClickListener{
            choosePhoto()
        }
    }



    private fun choosePhoto(){

        val intent = Intent(Intent.ACTION_PICK)
        intent.setType("image/*")
        // 设置图片类型
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        // startActivityForResult is deprecated. The result arrives in onActivityResult under
        // REQUEST_PICK_IMAGE.
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }

    override fun onResume() {
        super.onResume()

        // Start the camera thread when the activity resumes
        startBackgroundThread()

        // If the TextureView is already available, open the camera
        if (textureView.isAvailable) {
            // onSurfaceTextureAvailable does not fire again for a texture that survived the pause,
            // so the camera is opened here instead.
            openCamera(getBackFacingCameraId())
        } else {
            // Set listener for when the texture becomes available
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }

    /**
     * The camera is closed before the thread quits because device and session callbacks are
     * delivered on backgroundHandler.
     */
    override fun onPause() {
        // Close the camera resources when the activity is paused
        closeCamera()
        // Stop the camera thread
        stopBackgroundThread()
        super.onPause()
    }

    private val surfaceTextureListener: TextureView.SurfaceTextureListener =
        object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                texture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Store surface dimensions
                surfaceViewWidth = width
                surfaceViewHeight = height

                // Open camera when surface is available
                openCamera(getBackFacingCameraId())
            }

            override fun onSurfaceTextureSizeChanged(
                texture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Update transform when surface size changes
                configureTransform(width, height)
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }

    private fun startBackgroundThread() {
        // Create a new thread and handler for camera operations
        backgroundThread = HandlerThread("CameraBackground")
        // The looper exists only after start(), so the Handler must be built after this call.
        backgroundThread.start()
        // Ensure that the handler is initialized before scheduling tasks
        backgroundHandler = Handler(backgroundThread.looper)
    }

    private fun stopBackgroundThread() {
        // Stop the background thread and wait for it to finish
        backgroundThread.quitSafely()

        try {
            // This waits until the looper has drained the tasks already queued.
            backgroundThread.join()
        } catch (e: InterruptedException) {
            // Log the error and handle accordingly
            Log.e(TAG, "Interrupted while stopping background thread", e)
        }
    }

    private fun getBackFacingCameraId(): String {
        // Retrieve camera IDs from the CameraManager
        val cameraIds = cameraManager.cameraIdList
        // Iterate through camera IDs to find the back-facing camera
        for (id in cameraIds) {
            val characteristics = cameraManager.getCameraCharacteristics(id)
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id // Return the ID of the back-facing camera
            }
        }
        // If no back-facing camera is found, return the first camera ID
        return cameraIds[0]
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 检查请求码是否正确
        if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            // 获取选择的图片的 Uri
            val selectedImageUri: Uri? = data.data
            if (selectedImageUri != null) {
                // Compress the image to 1MB and get the compressed file path
                val compressedImgPath = compressImage(selectedImageUri, 1.0f)

                // get picture width
                val options = BitmapFactory.Options()
                // A bounds-only decode reads the saved JPEG header for its size without allocating
                // pixels.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(compressedImgPath, options)
                val width = options.outWidth
                val height = options.outHeight

                // A null path means compression failed. The activity then stays open and no result
                // is set.
                if(compressedImgPath != null){
                    val resultIntent = Intent()
                    resultIntent.putExtra(AppConstant.KEY.IMG_PATH, compressedImgPath)
                    resultIntent.putExtra(AppConstant.KEY.PIC_WIDTH, width)
                    resultIntent.putExtra(AppConstant.KEY.PIC_HEIGHT, height)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Load the latest gallery image once storage access has been granted
        if (requestCode == REQUEST_CODE_GALLERY && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            loadFirstImageFromGallery()
        }
    }

    @SuppressLint("Recycle")
    private fun compressImage(imageUri: Uri, targetSizeMB: Float): String? {
        try {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            // First decode image dimensions only
            contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it, null, options) }

            // Calculate target size in bytes
            val targetBytes = targetSizeMB * 1024 * 1024

            // Open and decode the image
            var decodeStream = contentResolver.openInputStream(imageUri)
            // An undecodable stream gives a null bitmap. The scale call then throws, and the
            // method returns null.
            var bitmap = BitmapFactory.decodeStream(decodeStream)
            decodeStream?.close()

            var quality = 90
            var sampleSize = 1
            var byteArray: ByteArray

            // Keep compressing until we're under target size
            do {
                // Scale down the image by the current sample size
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    bitmap.width / sampleSize,
                    bitmap.height / sampleSize,
                    true
                )

                // Compress to byte array to check size
                val outputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                byteArray = outputStream.toByteArray()
                outputStream.close()

                // Check if we need to reduce quality or size
                if (byteArray.size > targetBytes) {
                    quality -= 10
                    if (quality <= 10) {
                        sampleSize *= 2
                        quality = 10
                    }
                }
            // Once quality is down to 10, each further pass scales down by the doubled sample size.
            } while (byteArray.size > targetBytes)

            // Save the last compressed result
            val compressedFileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: cacheDir
            val compressedFile = File(compressedFileDir,
                "compressed_${System.currentTimeMillis()}.jpg")

            // use closes the stream even if the write throws.
            FileOutputStream(compressedFile).use { fos ->
                fos.write(byteArray)
            }

            // Cleanup
            bitmap.recycle()
            return compressedFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    private fun checkCameraHardware(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    @SuppressLint("MissingPermission")
    private fun openCamera(cameraIdString: String) {
        // Check if camera permission is granted before opening the camera
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                123
            )
            // The permission dialog pauses and resumes the activity, so the camera opens in the
            // next onResume. Request code 123 is not matched in onRequestPermissionsResult.
            return
        }

        val stateCallback = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                cameraOpenCloseLock.release()
                // cameraDevice is stored before the session is built because
                // createCameraPreviewSession reads it.
                this@CustomCameraActivity.cameraDevice = camera

                val characteristics = cameraManager.getCameraCharacteristics(cameraIdString)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // Without a stream configuration map this returns, and no preview session is
                // created.
                val outputSizes = map?.getOutputSizes(SurfaceTexture::class.java) ?: return
                val size = cameraUtil.getOptimalPreviewSize(outputSizes, screenWidth, screenHeight)

                if (size != null) {
                    previewSize = size
                    pictureSize = size
                    picWidth = size.width
                    picHeight = size.height
                }

                createCameraPreviewSession()
            }

            override fun onDisconnected(camera: CameraDevice) {
                cameraOpenCloseLock.release()
                camera.close()
                this@CustomCameraActivity.cameraDevice = null
            }

            override fun onError(camera: CameraDevice, error: Int) {
                cameraOpenCloseLock.release()
                camera.close()
                this@CustomCameraActivity.cameraDevice = null
                Log.e(TAG, "Camera error: $error")
            }
        }

        cameraManager.openCamera(cameraIdString, stateCallback, backgroundHandler)
    }

    private fun closeCamera() {
        try {
            cameraOpenCloseLock.acquire()

            // The session is closed before its device, and the reader after both, since the
            // session writes into the reader surface.
            cameraCaptureSession?.close()
            cameraDevice?.close()
            imageReader?.close()

        } catch (e: InterruptedException) {
            // This restores the interrupt flag that InterruptedException cleared.
            Thread.currentThread().interrupt()
        } finally {
            cameraOpenCloseLock.release()
        }
    }


    private fun createCameraPreviewSession() {
        try {
            // Set the size of the SurfaceTexture to the preview size
            val surfaceTexture = textureView.surfaceTexture!!
            // The buffer is sized to the chosen preview size so the camera streams that size. The
            // ImageReader uses the same size, which keeps picWidth and picHeight true for captured
            // JPEGs.
            surfaceTexture.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)

            // Create a Surface from the SurfaceTexture
            val previewSurface = Surface(surfaceTexture)

            // Acquire an ImageReader to capture still images
            imageReader = ImageReader.newInstance(
                previewSize!!.width,  // Use previewSize width/height
                previewSize!!.height,
                ImageFormat.JPEG,
                2  // maxImages
            )

            // Create a CaptureRequest.Builder for the camera's preview
            previewRequestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            // Only the preview surface is a repeating target. The reader surface must still be
            // listed in the session so the still capture in takePhoto can target it.
            previewRequestBuilder?.addTarget(previewSurface)


            cameraDevice?.let {
                // Define the list of surfaces for the capture session
                val surfaces = listOf(
                    previewSurface,
                    imageReader!!.surface
                )

                // Create a session to configure the camera
                it.createCaptureSession(
                    surfaces,
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(session: CameraCaptureSession) {
                            // Keep the configured session
                            cameraCaptureSession = session

                            // Configure continuous autofocus and auto-exposure
                            previewRequestBuilder?.apply {
                                // Set auto-focus mode to continuous picture mode
                                set(
                                    CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                                )
                                // Set auto-exposure mode to auto mode
                                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                                // Start the repeating preview request
                                cameraCaptureSession?.setRepeatingRequest(build(), null, backgroundHandler)
                            }
                        }

                        override fun onConfigureFailed(session: CameraCaptureSession) {
                            Log.e(TAG, "Failed to configure camera preview session")
                        }
                    },
                    backgroundHandler
                )
            }
        } catch (e: CameraAccessException) {
            Log.e(TAG, "Failed to create camera preview session", e)
        }
    }


    private fun takePhoto() {

        // A tap before onOpened, or after a disconnect or error, does nothing.
        if (cameraDevice == null) return

        // Obtain the current rotation of the device
        val rotation = windowManager.defaultDisplay.rotation

        val device: CameraDevice = this@CustomCameraActivity.cameraDevice!!
        val characteristics = cameraManager.getCameraCharacteristics(device.id)

        // Get the sensor orientation
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
        previewOrientation = this.getPreviewOrientation(rotation, sensorOrientation)

        val previewOrientationValue = "previewOrientation$previewOrientation"
        println(previewOrientationValue)


        // Get the ImageReader
        val reader = imageReader!!

        // Define a listener to handle the result of image capture
        val readerListener = ImageReader.OnImageAvailableListener { imgReader ->
            // Acquire the latest captured image
            val image = imgReader.acquireLatestImage()
            // Obtain a ByteBuffer containing image data in JPEG format

            val buffer = image.planes[0].buffer
            // Allocate a byte array to store image data
            val size = buffer.remaining()
            // A JPEG image has a single plane, so remaining() is the whole encoded file.
            val bytes = ByteArray(size)
            // Copy image data from the buffer to the byte array
            buffer[bytes]
            // Decode the JPEG image from the byte array into a Bitmap
            var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // Rotate the Bitmap based on the current preview orientation
            bitmap = cameraUtil.rotateBitmap(bitmap, cameraId, previewOrientation)

            // The image is closed only after its buffer is copied, since the buffer is invalid
            // after close. Closing also frees one of the reader's two image slots.
            image.close()

            // The !! throws when external storage is unavailable. The file goes into an "apps"
            // folder next to this app's external files dir, named by the current milliseconds.
            val filesDir = this.getExternalFilesDir(null)!!
            val externalDir: String = filesDir.getParent()
            val parentDir: File = File(externalDir, "apps")
            if (!parentDir.exists()) parentDir.mkdirs()
            val parentPath: String = parentDir.getAbsolutePath()
            val csFile =
                File(parentPath, System.currentTimeMillis().toString() + ".jpg")
            val finalImagePath: String = csFile.getPath()
            // A photo that can't be written, e.g. on a full storage, ends the screen as cancelled.
            if (!saveBitmapToFile(bitmap, finalImagePath)) {
                setResult(RESULT_CANCELED)
                finish()
                return@OnImageAvailableListener
            }

            val resultIntent = Intent()
            resultIntent.putExtra(AppConstant.KEY.IMG_PATH, finalImagePath)
            // The rotated bitmap is portrait when previewOrientation is 90, so width and height
            // are swapped. For example, a 1920x1080 preview is reported as pic_width 1080 and
            // pic_height 1920.
            resultIntent.putExtra(AppConstant.KEY.PIC_WIDTH, if (previewOrientation == 90) picHeight else picWidth)
            resultIntent.putExtra(AppConstant.KEY.PIC_HEIGHT, if (previewOrientation == 90) picWidth else picHeight)
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        // Set the ImageReader listener to handle captured images
        reader.setOnImageAvailableListener(readerListener, backgroundHandler)

        // Capture a still image
        try {
            // CaptureRequest.Builder for still capture
            val captureBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            // Add the ImageReader surface as the target
            captureBuilder?.addTarget(reader.surface)
            // Set JPEG orientation based on current device rotation
            captureBuilder?.set(CaptureRequest.JPEG_ORIENTATION, this.getJpegOrientation(characteristics, rotation))

            // Only 0 and 1 are handled. Any other value leaves the template's flash setting.
            when (flashMode) {
                0 -> captureBuilder?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
                1 -> captureBuilder?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
            }

            captureBuilder?.let {
                // Stop the currently set repeating request
                cameraCaptureSession?.stopRepeating()
                // Capture a high-resolution image
                cameraCaptureSession?.capture(it.build(), null, backgroundHandler)
            }
        } catch (e: CameraAccessException) {
            Log.e(TAG, "Failed to take photo", e)
        }
    }

    /**
     * Determines the JPEG orientation based on the camera characteristics and device rotation.
     *
     * @param characteristics The camera characteristics.
     * @param deviceRotation The rotation of the device according to the windowManager.
     * @return The JPEG orientation.
     */
    private fun getJpegOrientation(characteristics: CameraCharacteristics, deviceRotation: Int): Int {
        // Get the sensor orientation.
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

        // Calculate the JPEG orientation based on device rotation and sensor orientation.
        // The display rotation is subtracted, as in getPreviewOrientation.
        var jpegOrientation = (sensorOrientation - (deviceRotation * 90) + 360) % 360

        // Check if the camera is front-facing.
        val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
        val isFrontCamera = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT

        if (isFrontCamera) {
            // Adjust JPEG orientation for the front camera.
            jpegOrientation = (360 - (sensorOrientation + (deviceRotation * 90)) % 360) % 360
        }

        return jpegOrientation
    }



    private fun getPreviewOrientation(rotation: Int, mSensorOrientation: Int): Int {
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        var result: Int
        // cameraId holds a LENS_FACING value (FRONT = 0, BACK = 1), not an id from cameraIdList.
        if (cameraId == CameraCharacteristics.LENS_FACING_FRONT) {
            result = (mSensorOrientation + degrees) % 360
            result = (360 - result) % 360
        } else {
            // Adding 360 keeps the result non-negative. For example, sensor 90 with ROTATION_0
            // gives 90, and sensor 90 with ROTATION_180 gives (90 - 180 + 360) % 360 = 270.
            result = (mSensorOrientation - degrees + 360) % 360
        }
        return result
    }


    private fun saveBitmapToFile(bitmap: Bitmap, filePath: String): Boolean {
        try {
            val file = File(filePath)
            if (!file.parentFile?.exists()!!) {
                file.parentFile?.mkdirs() // Create the directory if it doesn't exist
            }
            val fileOutputStream = FileOutputStream(file)
            // Bitmaps are re-encoded at quality 90 whatever the camera's JPEG quality was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            return true
        } catch (e: IOException) {
            Log.e(TAG, "Error saving bitmap: ${e.message}")
            return false
        }
    }


    private fun toggleFlash() {
        if (cameraId == CameraCharacteristics.LENS_FACING_FRONT) {
            // Front camera does not have a flashlight.
            Toast.makeText(
                this@CustomCameraActivity,
                "Switch to rear camera for flash",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Toggle the flash mode.
            updateFlashIcon()
            // flashMode alternates between 0 (off) and 1 (torch). The auto button toggles the same
            // way.
            flashMode = if (flashMode == 0) 1 else 0

            updateFlashIcon()


            if (flashMode == 1) {
                // Turn on the flash.
                previewRequestBuilder?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
                cameraCaptureSession?.setRepeatingRequest(
                    previewRequestBuilder!!.build(),
                    null,
                    backgroundHandler
                )
            } else {
                // Turn off the flash.
                previewRequestBuilder?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
                cameraCaptureSession?.setRepeatingRequest(
                    previewRequestBuilder!!.build(),
                    null,
                    backgroundHandler
                )
            }

        }
    }

    private fun updateFlashIcon() {
        // In mode 0 flashOnBtn is shown so the user can turn the torch on, and in mode 1
        // flashOffBtn is shown. flashAutoBtn's visibility is never changed here.
        when (flashMode) {
            0 -> {
                flashOnBtn.visibility = View.VISIBLE
                flashOffBtn.visibility = View.GONE
            }
            1 -> {
                flashOnBtn.visibility = View.GONE
                flashOffBtn.visibility = View.VISIBLE
            }
        }
    }

    private fun switchCamera() {
        closeCamera()
        // 切换摄像头ID
        cameraId =
            if (cameraId == CameraCharacteristics.LENS_FACING_BACK) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        if (checkCameraHardware(context = this)) {
            openCamera(getBackFacingCameraId())

            // 显示切换成功的Toast
            Toast.makeText(this, "Camera switched successfully!", Toast.LENGTH_SHORT).show()
        } else {
            // 如果设备没有摄像头，显示Toast提示信息
            Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Without permission, the thumbnail is loaded later from onRequestPermissionsResult.
     */
    private fun setAlbumThumbnail() {
        // 请求读取媒体库权限
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_GALLERY
            )
        } else {
            // 如果已经授予权限，可以加载相册中最新的图片
            loadFirstImageFromGallery()
        }
    }

    private fun loadFirstImageFromGallery() {
        // 定义查询投影，指定要检索的列
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED, // 添加日期，用于排序
            MediaStore.Images.Media.ORIENTATION // 图片方向
        )

        // 指定查询的条件，这里是获取所有图片
        val selection = null

        // 指定查询的条件参数，这里不需要
        val selectionArgs = null

        // 指定排序顺序，这里按照添加日期降序排序；只读取第一行（新版媒体库不接受排序里的 LIMIT）
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

        // 执行查询操作，获取游标
        val cursor: Cursor? = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        // 使用游标获取第一个（最新）的图片
        cursor?.use {
            // On an empty gallery moveToFirst is false, and the album button keeps its layout
            // image.
            if (it.moveToFirst()) {
                // 获取第一行数据中的列索引
                val columnId =
                    it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)


                // 通过游标获取图片的 ID
                val id = it.getLong(columnId)
                // 构建图片的 Uri
                val imageUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )

                try {
                    // 使用 Uri 打开图片
                    val inputStream: InputStream? = contentResolver.openInputStream(imageUri)

                    inputStream?.use { stream ->
                        // 将图片转换为 Bitmap 对象
                        val bitmap = BitmapFactory.decodeStream(stream)


                        // 设置图片视图的图片为加载的最新图片
                        albumButton.setImageBitmap(bitmap)
                    }
                } catch (e: Exception) {
                    // Any failure to open or decode the image leaves the thumbnail unchanged.
                    e.printStackTrace()
                }
            }
        }
    }

    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        previewSize?.let {
            if (!textureView.isAvailable) return // If texture is not available yet, return early

            // Get the rotation of the display
            val rotation = windowManager.defaultDisplay.rotation
            val matrix = Matrix()
            val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            // Width and height are swapped because the buffer is mapped onto a view that is a
            // quarter turn away from it.
            val bufferRect = RectF(0f, 0f, it.height.toFloat(), it.width.toFloat())
            val centerX = viewRect.centerX()
            val centerY = viewRect.centerY()

            // Determine the rotation angle based on display rotation
            when (rotation) {
                Surface.ROTATION_90, Surface.ROTATION_270 -> {
                    // Rotate the buffer rectangle based on display rotation
                    bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
                    matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                    // The larger ratio makes the preview cover the view and crop the overflow. For
                    // example, a 2160x1080 view with a 1920x1080 preview gives max(1080/1080,
                    // 2160/1920) = 1.125.
                    val scale = maxOf(
                        viewHeight.toFloat() / it.height,
                        viewWidth.toFloat() / it.width
                    )
                    matrix.postScale(scale, scale, centerX, centerY)
                    // ROTATION_90 (1) gives 90 * (1 - 2) = -90 and ROTATION_270 (3) gives 90. This
                    // turns the landscape buffer back upright.
                    matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
                }

                // For ROTATION_180 the buffer already matches the view's shape, so only a half
                // turn is needed.
                Surface.ROTATION_180 -> matrix.postRotate(180f, centerX, centerY)
            }

            // Apply the transformation matrix to the texture view
            textureView.setTransform(matrix)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This re-applies the preview transform after rotation when the activity handles the
        // configuration change itself.
        configureTransform(textureView.width, textureView.height)
    }

    companion object {

        /**
         * This code is used for the storage permission request, and REQUEST_PICK_IMAGE for the
         * picker, so their results stay apart.
         */
        private const val REQUEST_CODE_GALLERY = 100 // 自定义请求码
        private const val REQUEST_PICK_IMAGE = 7151 // 自定义请求码
        private const val MAX_PREVIEW_WIDTH = 1920
        private const val MAX_PREVIEW_HEIGHT = 1080
    }

}
