package uts.sdk.modules.msNativeCall

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.Window
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.TelsaVan.telsavanAIClient.ms_native_call.R
import java.io.File
import java.io.FileOutputStream

/**
 * 拍照答题：预览后拍一张题目照片，返回 base64 与保存路径
 */
class TakePhotoAQActivity : Activity() {

    private val TAG = "TakePhotoAQActivity"
    private lateinit var textureView: TextureView
    private lateinit var cameraManager: CameraManager
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var previewSize: Size? = null
    // LENS_FACING of the opened camera and its sensor orientation, for rotating the picture
    private var lensFacing = CameraCharacteristics.LENS_FACING_BACK
    private var sensorOrientation = 0
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.takephototoanswerquestion_activity)

        textureView = findViewById(R.id.textureView) as TextureView
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        (findViewById(R.id.btnCapture) as ImageView).setOnClickListener { takePhoto() }
        (findViewById(R.id.iv_back) as ImageView).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        backgroundThread = HandlerThread("TakePhotoAQBackground").also { it.start() }
        backgroundHandler = Handler(backgroundThread!!.looper)
        if (textureView.isAvailable) {
            openCamera()
        } else {
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) = openCamera()
                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true
                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
            }
        }
    }

    override fun onPause() {
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        backgroundThread?.quitSafely()
        backgroundThread = null
        super.onPause()
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The dialog pauses this screen; the camera opens on the next onResume.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
            return
        }
        try {
            val ids = cameraManager.cameraIdList
            if (ids.isEmpty()) return
            val id = ids.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: ids[0]
            val characteristics = cameraManager.getCameraCharacteristics(id)
            lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING) ?: CameraCharacteristics.LENS_FACING_BACK
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return
            // The sensor is landscape, so the portrait view is measured the other way round.
            previewSize = TakePhotoUtil.getOptimalPreviewSize(
                map.getOutputSizes(SurfaceTexture::class.java), textureView.height, textureView.width)
            val pictureSize = TakePhotoUtil.getOptimalPictureSize(
                map.getOutputSizes(ImageFormat.JPEG), textureView.height, textureView.width)
            imageReader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat.JPEG, 2).apply {
                setOnImageAvailableListener({ reader -> onPicture(reader) }, backgroundHandler)
            }
            cameraManager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    startPreview()
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    cameraDevice = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    cameraDevice = null
                    Log.e(TAG, "Camera error: $error")
                }
            }, backgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "Failed to open camera", e)
        }
    }

    private fun startPreview() {
        val device = cameraDevice ?: return
        val texture = textureView.surfaceTexture ?: return
        texture.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
        val previewSurface = Surface(texture)
        val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(previewSurface)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        }
        device.createCaptureSession(listOf(previewSurface, imageReader!!.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                captureSession = session
                session.setRepeatingRequest(request.build(), null, backgroundHandler)
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                Log.e(TAG, "Failed to configure camera preview session")
            }
        }, backgroundHandler)
    }

    private fun takePhoto() {
        val device = cameraDevice ?: return
        val session = captureSession ?: return
        try {
            val request = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            request.addTarget(imageReader!!.surface)
            session.stopRepeating()
            session.capture(request.build(), null, backgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "Failed to take photo", e)
        }
    }

    private fun onPicture(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        image.close()
        val bitmap = TakePhotoUtil.rotateBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size), lensFacing, sensorOrientation)

        val file = File(getExternalFilesDir(null) ?: filesDir, "question_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }

        val result = Intent()
        result.putExtra(TAKEPHOTO_RESULT.KEY.IMG_BASE64, BitmapUtils.bitmapToBase64(bitmap, 50))
        result.putExtra(TAKEPHOTO_RESULT.KEY.IMG_PATH, file.absolutePath)
        setResult(TAKEPHOTO_RESULT.RESULT_CODE.RESULT_OK, result)
        finish()
    }

    companion object {
        private const val REQUEST_CAMERA = 124
    }
}
