package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter.SetMenuOptionAdapter
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api.APIClient
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api.APIInterface
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.SP
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Arrays
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is itself the listener for player completion and buffering, clicks and seek-bar
 * changes, so every callback lands in a method of this class.
 */
open class RingToneActivity : AppCompatActivity(), MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    // Request code for the storage permission prompt in givePermission, matched again in
    // onRequestPermissionsResult.
    private val REQUESTPERMISSIONCODE = 5
    // Created once in onCreate, reset and given a new source for each track in mplay, and released
    // in onDestroy.
    private var mp: MediaPlayer? = null
    private var seekbar: AppCompatSeekBar? = null
    private var play: ImageView? = null
    private var next: ImageView? = null
    private var back: ImageView? = null
    private var img: ImageView? = null
    private var mDuration: TextView? = null
    private var mPass: TextView? = null
    private var manager: AudioManager? = null
    private var mHandler: Handler? = null
    private lateinit var apiprogressbar: ProgressBar
    private var ivdownload: ImageView? = null
    private lateinit var ivfavorite: ImageView

    private lateinit var download_cnt: TextView
    private lateinit var fav_cnt: TextView

    private var setAsDialog: Dialog? = null
    private var lblCount: TextView? = null
    private var mRunnable: Runnable? = null
    private var isfav = false

    // Index into arr_songlist that every per-track lookup uses; it changes only through the next
    // and previous buttons.
    private var currenttrack = 0
    // True from the start of download until its callback runs; next and previous do nothing
    // meanwhile, because onResponse names the cache file and starts playback using currenttrack as
    // it is when the response arrives.
    private var isdownloading = false
    var mContext: Context? = null
    var arr_songlist: ArrayList<Datum?> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ring)
        try {
            mContext = this
            // If no entry has the given id, currenttrack stays 0; if several match, the last one
            // wins. A null entry makes r!! throw, and the catch below then skips the rest of
            // setup.
            val ringid = intent.getStringExtra("ringid")
            arr_songlist = intent.getSerializableExtra("list") as ArrayList<Datum?>
            for ((index, r) in arr_songlist.withIndex()) {
                if (ringid == r!!.id) {
                    currenttrack = index
                }
            }
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.app_name)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            play = findViewById(R.id.btn_play)

            img = findViewById(R.id.img)
            next = findViewById(R.id.btn_next)
            back = findViewById(R.id.btn_prev)
            apiprogressbar = findViewById(R.id.apiprogressbar)
            mDuration = findViewById(R.id.tv_duration)
            mPass = findViewById(R.id.tv_pass)
            manager = getSystemService(AUDIO_SERVICE) as AudioManager
            lblCount = findViewById(R.id.lbl_count)
            ivdownload = findViewById(R.id.ivdownload)
            ivfavorite = findViewById(R.id.ivfavorite)
            download_cnt = findViewById(R.id.download_cnt)
            fav_cnt = findViewById(R.id.fav_cnt)

            seekbar = findViewById(R.id.seekbar)
            isfav = intent.getBooleanExtra("isFav", false)
            // The player must exist before setListner, which registers on it.
            mp = MediaPlayer()
            mHandler = Handler()
            // Runs after every view lookup, since it dereferences each of them with !!.
            setListner()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mp!!.setAudioAttributes(AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build())
            } else {
                mp!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            // Hidden again by the prepared listener in mplay or by the download callbacks.
            apiprogressbar.visibility = View.VISIBLE
            playSong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListner() {
        mp!!.setOnBufferingUpdateListener(this)
        mp!!.setOnCompletionListener(this)
        play!!.setOnClickListener(this)
        back!!.setOnClickListener(this)
        next!!.setOnClickListener(this)
        ivdownload!!.setOnClickListener(this)
        ivfavorite!!.setOnClickListener(this)
        seekbar!!.setOnSeekBarChangeListener(this)
    }

    // Keeps the time labels current and counts a full view when the elapsed and total times format
    // to the same string.
    private fun getAudioStats() {
        try {
            val playerDuration = mp!!.duration
            // Reduces to the current position: duration 30000 and position 12000 give 30000 -
            // 18000 = 12000.
            val currentDuration = playerDuration - (mp!!.duration - mp!!.currentPosition)
            mPass!!.text = milliSecondsToTimer(currentDuration.toLong())
            mDuration!!.text = milliSecondsToTimer(playerDuration.toLong())
            // Compares whole m:ss strings, so any tick within the last second matches: 65400 and
            // 65900 both give "1:05". It can count again on each tick for which the strings match.
            if (milliSecondsToTimer(currentDuration.toLong()) == milliSecondsToTimer(playerDuration.toLong())) {
                DBOperation.addFullViewCount(this,arr_songlist[currenttrack]!!)
            }

        } catch (e: Exception) {
            e.printStackTrace() // some time exception occure
        }
    }

    // Formats milliseconds as m:ss, for example 65400 gives minutes 1 and seconds "5", padded to
    // "1:05". Minutes are not wrapped into hours, so 3725000 gives "62:05".
    private fun milliSecondsToTimer(milliseconds: Long): String {
        // Convert total duration into time
        val minutes = milliseconds / 1000 / 60
        var seconds = (milliseconds / 1000 % 60).toString()
        // Add 0 to seconds if it is less than 10
        if (seconds.length >= 2) {
            seconds = seconds.substring(0, 2)
        } else {
            seconds = "0$seconds"
        }
        // Return timer string
        return "$minutes:$seconds"
    }

    private fun initializeSeekBar() {
        try {
            // The bar counts whole seconds, so a 30500 ms track gives max 30 and progress moves
            // one step per tick.
            seekbar!!.max = mp!!.duration / 1000
            // The runnable re-posts itself every 1000 ms, even after an exception. The previous
            // track's ticker is taken off first, so one ticker runs at a time; removeCallbacks in
            // onBackPressed or onDestroy stops it.
            mRunnable?.let { mHandler!!.removeCallbacks(it) }
            mRunnable = Runnable {
                try {
                    if (mp != null) {
                        // Integer division truncates, so 12999 ms shows as progress 12.
                        val progress = mp!!.currentPosition / 1000
                        seekbar!!.progress = progress
                        getAudioStats()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mHandler!!.postDelayed(mRunnable!!, 1000)
            }
            mHandler!!.postDelayed(mRunnable!!, 1000)
        } catch (e: Exception) {
            e.printStackTrace() // some time exception occurs
        }
    }

    // The percentage is scaled to the seek bar's whole-second max.
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        // Multiplying before dividing keeps integer division from zeroing small values: 50 percent
        // of a max of 30 gives 1500 / 100 = 15.
        seekbar!!.secondaryProgress = percent * seekbar!!.max / 100
    }

    // Pausing here also switches the button to the play icon, so the icon matches the player on
    // return.
    override fun onPause() {
        super.onPause()
        try {
            if (mp != null && mp!!.isPlaying) {
                mp!!.pause()
                play!!.setImageResource(R.drawable.ic_play)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace() // media player illegal exception
        }
    }

    override fun onResume() {
        super.onResume()
        if (mp != null) {
            // Resumes playback whenever the player is not playing, so coming back to the screen
            // always restarts a paused track.
            if (!mp!!.isPlaying) {
                mp!!.start()
                play!!.setImageResource(R.drawable.ic_pause)
            }
        }
        // Set only when the user was sent to the write-settings screen; if that access is now
        // granted, the set-as dialog opens on return.
        if (isFromSetting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(mContext)) {
                    setting()
                }
            }
        }
        // Refreshes the favourite icon on each resume, since the stored state may have changed
        // while the screen was hidden.
        setfavicon()
    }

    // Calling start after playback completes plays the track again from the beginning, so via
    // onResume each track repeats; the settings and favourite checks in onResume run again too.
    override fun onCompletion(mp: MediaPlayer) {
        try {
            onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The runnable sets progress each second too; fromUser keeps those programmatic updates
        // from seeking. Progress is in seconds, so 15 seeks to 15000 ms.
        if (mp != null && fromUser) {
            mp!!.seekTo(progress * 1000)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> {
                try {
                    // With 5 entries the index can advance up to 4; at the last entry the button
                    // only refreshes the favourite icon.
                    if (currenttrack < arr_songlist.size - 1) {
                        if (!isdownloading) {
                            currenttrack++
                            playSong()
                        }
                    }
                    setfavicon()
                } catch (e: Exception) {
                    e.printStackTrace() // some time exception occurs
                }
            }
            R.id.btn_play -> {
                try {
                    if (mp != null) {
                        if (mp!!.isPlaying) {
                            mp!!.pause()
                            play!!.setImageResource(R.drawable.ic_play)
                        } else {
                            mp!!.start()
                            play!!.setImageResource(R.drawable.ic_pause)
                        }
                    }
                    setfavicon()
                } catch (e: IllegalStateException) {
                    e.printStackTrace() // media player illegal state
                    // exception occurs
                }
            }
            R.id.btn_prev -> {
                try {
                    if (currenttrack > 0) {
                        if (!isdownloading) {
                            currenttrack--
                            playSong()
                        }
                    }
                    setfavicon()
                } catch (e: Exception) {
                    e.printStackTrace() // some time exception occurs
                }
            }
            // audiofile is null until playSong finds the cached file or download writes it, so a
            // track still being fetched shows the wait toast instead.
            R.id.ivdownload -> try {
                if (audiofile == null || audiofile!!.length() <= 0) {
                    showDownloadingtoast()
                    return
                }
                val dialog = Dialog(this)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.ask_download_dilaog)
                // Not cancelable, so only the two buttons close it.
                dialog.setCancelable(false)
                dialog.findViewById<View>(R.id.watch).setOnClickListener {
                    dialog.dismiss()
                    // Copies the cached file to the public download folder on a background task.
                    setAsDownloadTone()
                }
                dialog.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
                dialog.show()
            } catch (ignored: Exception) {
            }

            R.id.ivfavorite -> {
                // Adding or removing the current track is left to DBOperation.
                DBOperation.addOrRemoveFav(this,arr_songlist[currenttrack]!!)
            }
        }
    }

    private fun showDownloadingtoast() {
        try {
            Toast.makeText(this, "The file is still in the downloading progress, please try again later.", Toast.LENGTH_SHORT).show()
        } catch (ignored: Exception) {
        }
    }

    var audiofile: File? = null

    private fun setfavicon() {
        try {
          DBOperation.setFavUI(this,arr_songlist[currenttrack]!!)
        } catch (ignored: Exception) {
        }
    }

    // Reads the current track from the cache file if it exists, or else fetches it. The connection
    // is checked first, so with no connection the network dialog shows even when the track is
    // cached.
    private fun playSong() {
        try {
            if (util.isConnected(this)) {
                if (arr_songlist != null) {
                    if (arr_songlist.size > currenttrack) {
                        // Cleared first so a previous track's file is never reused for this one.
                        audiofile=null
                        val f = File(SP.getFilePATH(this))
                        // listFiles is non-null only when the cache path is a readable directory;
                        // otherwise audiofile stays null and the track is fetched.
                        if (f.listFiles()!=null) {
                             // Cache files are named by the track id alone.
                             audiofile = File(SP.getFilePATH(this)+File.separator+arr_songlist[currenttrack]!!.id)
                        }
                        if (audiofile!=null && audiofile!!.exists()){
                            mplay()
                        }else{
                            download()
                        }
                    }
                }
            } else {
                util.showNetworkDialog(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fills the track's UI, then prepares audiofile on the calling thread; the prepared listener
    // starts playback, the ticker and the time labels and hides the progress bar.
    private fun mplay() {
        apiprogressbar.visibility = View.VISIBLE
        try {
            // With a null or empty image url the previous track's image stays shown.
            if (arr_songlist[currenttrack]!!.imageurl != null && !(arr_songlist[currenttrack]!!.imageurl == "")) {
                Glide.with(this)
                    .load(arr_songlist[currenttrack]!!.imageurl) // Uri of the picture
                    .into(img!!)
            }
            play!!.setImageResource(R.drawable.ic_pause)
            // Appending "" turns a null name into the text "null" rather than failing.
            lblCount!!.text = arr_songlist[currenttrack]!!.name + ""
            setDownloadTextCount()
            setFavTextCount()
            seekbar!!.progress = 0
            // reset returns the player to the idle state, since setDataSource is only allowed
            // there and it would otherwise fail for a player that already had a track.
            mp!!.reset()
            mp!!.setDataSource(audiofile!!.path)
            mp!!.prepare() // might take long for buffering.
            mp!!.setOnPreparedListener { player ->
                player.start()
                initializeSeekBar()
                getAudioStats()
                apiprogressbar.visibility = View.GONE
            }
            // Counted each time a track is loaded, whether from cache or after a fetch.
            DBOperation.addViewCount(this,arr_songlist[currenttrack]!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkInternet() {
        if (!util.isConnected(this)) {
            Toast.makeText(this,"No internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    // Below Q, any MediaStore row with the same _data path is deleted before inserting, and the
    // new row's uri replaces ringUri; the second insert runs only if the first gave no row. From Q
    // on, the uri inserted in doInBackground is used as is. The tone flag is then written to the row.
    fun saveas(type: Int, ringUri: Uri?, filepath: String?,values: ContentValues) {
        try {
            // Only shows a toast when offline; the save continues either way.
            checkInternet()
            var uri: Uri? = ringUri
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val contentUri = MediaStore.Audio.Media.getContentUriForPath(filepath.toString())
                if (contentUri != null) {
                    // The selection matches the row by its exact _data path, quoted inside the
                    // string.
                    this.contentResolver.delete(contentUri, "_data=\"" + filepath + "\"", null)
                    uri = this.contentResolver.insert(contentUri, values)
                }
                if (filepath != null && uri == null) {
                    val newContentUri = MediaStore.Audio.Media.getContentUriForPath(filepath)
                    if (newContentUri != null) {
                        this.contentResolver.insert(newContentUri, values)
                    }
                }
            }
            // Called only with the three tone types; onPostExecute handles share and download
            // itself. When no row was inserted, uri is null and is still passed as the default.
            when (type) {
                RING_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri)
                    DBOperation.addSetToneCount(this,arr_songlist[currenttrack]!!)
                    setlog("set rintone")
                    Toast.makeText(this, "Ringtone set successfully", Toast.LENGTH_LONG).show()
                }
                ALARM_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri)
                    Toast.makeText(this, "Alarm tone set successfully", Toast.LENGTH_LONG).show()
                    setlog("set Alarm")
                    DBOperation.addAlarmCount(this,arr_songlist[currenttrack]!!)
                }
                NOTIFICATION_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri)
                    Toast.makeText(this, "Notification tone set successfully", Toast.LENGTH_LONG).show()
                    DBOperation.addNotificationCount(this,arr_songlist[currenttrack]!!)
                    setlog("set notification")
                }
            }
            // Writes the flag put into values above; with no row there is nothing to update.
            if (uri != null) {
                this.contentResolver.update(uri, values, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setAsDownloadTone() {
        DownloadFileAsync(DOWNLOAD_TONE).execute()
    }

    private var isFromSetting = false
    // Builds a new dialog each time; the four icons are listed in the same order as positions 0 to
    // 3 in onOptionItemclick: ringtone, alarm, notification, share.
    private fun setting() {
        try {
            // Cleared so that later resumes do not open the dialog again.
            isFromSetting = false
            setAsDialog = Dialog(this)
            if (setAsDialog != null) setAsDialog!!.setContentView(R.layout.setas_dialog)
            if (setAsDialog != null) setAsDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            if (setAsDialog != null) setAsDialog!!.findViewById<View>(R.id.ll)
            val rv = if (setAsDialog == null) null else setAsDialog!!.findViewById<RecyclerView>(R.id.recyclerview)
            if (rv != null) {
                rv.layoutManager = GridLayoutManager(this, 2)
            }
            val setmenuname = resources.getStringArray(R.array.set_menu_name)
            val arrsetmenuname: ArrayList<String?> = ArrayList(Arrays.asList(*setmenuname))
            val arr_image = ArrayList<Int>()
            arr_image.add(R.drawable.setringtone)
            arr_image.add(R.drawable.alarm)
            arr_image.add(R.drawable.ic_bell)
            arr_image.add(R.drawable.sharen)
            val setMenuOptionAdapter = SetMenuOptionAdapter(mContext, arrsetmenuname, arr_image)
            rv?.adapter = setMenuOptionAdapter
            if (setAsDialog != null) setAsDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // From Q on, copies go through MediaStore and no storage permission is asked; below Q,
    // WRITE_EXTERNAL_STORAGE is needed before the write-settings step.
    private fun givePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeSettingPermission()
        } else {
            if (checkPermission()) {
                writeSettingPermission()
            } else {

                    ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), REQUESTPERMISSIONCODE)

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults)
        if (requestCode == REQUESTPERMISSIONCODE) {
            // An interrupted request returns empty arrays, which counts as refused here.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                writeSettingPermission()
            } else {
                Toast.makeText(this,getString(R.string.grant_permission), Toast.LENGTH_LONG).show()
            }
        }
    }

    // Below M, WRITE_SETTINGS is granted with the install and canWrite does not exist.
    private fun writeSettingPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            setting()
        } else {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                .setData(Uri.parse("package:" + this.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityForResult(intent, SETTING_DIALOG)
            // Lets onResume open the set-as dialog once the user comes back with write-settings
            // access.
            isFromSetting = true
        }
    }

    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this,WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    // The type decides the outcome. DOWNLOAD_TONE copies to the download folder, SHARE_TONE shares
    // the copy, and the tone types save and then call saveas.
    inner class DownloadFileAsync(type: Int) : AsyncTask<String?, String?, String?>() {
        /**
         * Hidden until the first progress update, then shows "NN %".
         */
        private var title: TextView? = null
        private var dialog: Dialog? = null
        private val type: Int
        /**
         * Set to the plain file path for the download copy and for tone copies below Q; it becomes
         * the task's result and is passed on to saveas.
         */
        var filepath: String? = null
        val values = ContentValues()

        /**
         * The MediaStore row inserted from Q on; null below Q or if the insert gives no row.
         */
        private var ringUri: Uri? = null
        private var saveFile: File? = null
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                // A new task has no dialog yet, so the waiting dialog is shown each time; it
                // cannot be cancelled and stays up until onPostExecute.
                if (dialog == null) {
                    dialog = Dialog(this@RingToneActivity)
                    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog!!.setContentView(R.layout.save_ringtone_dialog)
                    title = dialog!!.findViewById(R.id.title)
                    title!!.visibility = View.GONE
                    dialog!!.setCancelable(false)
                    dialog!!.show()
                } else {
                    this.cancel(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun doInBackground(vararg params: String?): String? {
            try {
                if (type == DOWNLOAD_TONE) {
                    val filePath = util.downlpoadMusicPath(this@RingToneActivity)
                    val folder = File(filePath)
                    folder.mkdirs()
                    // The copy is named after the track, so a track named X becomes X.mp3 in the
                    // download folder.
                    filepath = folder.path + File.separator + arr_songlist[currenttrack]!!.name + ".mp3"
                    // An existing copy is kept as is; filepath is still set, so the result reports
                    // success.
                    if(!File(filepath).exists()){
                        val saveFileoutputFile = FileOutputStream(File(filepath))
                        copyTo(audiofile, saveFileoutputFile)

                    }

                } else {
                    // The current time in milliseconds names the copy, so each tone set or share
                    // makes a new file.
                    val filename = "" + System.currentTimeMillis()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$filename.mp3")
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
                    values.put(MediaStore.MediaColumns.TITLE, getString(R.string.app_name))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name))
                    }
                    var saveFileoutputFile: OutputStream? = null
                    // From Q on, the row is inserted under Music/<app name>/ and the bytes are
                    // written through its uri. If no row is made, the output stream stays null,
                    // nothing is copied and the result is null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Audio.Media.DURATION, arr_songlist[currenttrack]!!.duration)
                        values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/" + getString(R.string.app_name) + "/")
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false)
                        ringUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
                        if (ringUri != null) {
                            saveFileoutputFile = contentResolver.openOutputStream(ringUri!!)
                        }
                    } else {
                        // Below Q, a plain file under the public Downloads/<app name> folder;
                        // configAudioStreamPath puts its path into DATA so saveas can find and
                        // re-insert the row.
                        val parentDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + getString(R.string.app_name))
                        saveFileoutputFile = configAudioStreamPath(parentDir, filename)
                    }
                    copyTo(audiofile, saveFileoutputFile)
                }
                // Where the copy went; null when there was no row or file to write it to.
                return filepath ?: ringUri?.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Copies the whole file and closes both streams, even when either is null; bytes move only
         * when both exist, so a null input file leaves the output empty.
         */
        @Throws(IOException::class)
        fun copyTo(inputfile: File?, outputStream: OutputStream?)
        {
            val inputStream: FileInputStream? = if (inputfile == null) null else FileInputStream(inputfile)
            inputStream.use { input ->
                outputStream.use { output ->
                    if (output != null && input != null) {
                        input.copyTo(output)
                    }
                }
            }
        }

        /**
         * Sets filepath, used as the task's result and by saveas, creating the folder first if it
         * is missing.
         */
        private fun configAudioStreamPath(dir: File, filename: String): FileOutputStream {

            dir.mkdirs()
            filepath = dir.path + File.separator + filename + ".mp3"
            values.put(MediaStore.Audio.Media.DATA, filepath)
            return FileOutputStream(File(filepath))
        }

        /**
         * Copies in 1024-byte chunks and reports whole percents: 51200 of 102400 bytes gives 50. A
         * length of 0 or less skips the percent, and any exception ends the copy quietly.
         */
        private fun downloadStream(audioOutStream: OutputStream?, input: InputStream, lengthOfFile: Int) {
            try {
                /* Length of files and total */
                var total: Long = 0
                var count: Int
                val data = ByteArray(1024)
                while (input.read(data).also { count = it } != -1) {
                    total += count.toLong()
                    audioOutStream?.write(data, 0, count)
                    if (lengthOfFile > 0) {
                        val percent = (total * 100 / lengthOfFile).toInt()
                        publishProgress("" + percent)
                    }
                }
                audioOutStream?.flush()
                audioOutStream?.close()
            } catch (ignored: Exception) {
            }
        }
        override fun onProgressUpdate(vararg values: String?) {
            try {
                if (title != null) {
                    title!!.text = values[0] + " %"
                }

                if (title != null) {
                    title!!.visibility = View.VISIBLE
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Runs on the UI thread after doInBackground. A null result means the copy failed: that is
         * said, and nothing is counted or set.
         */
        override fun onPostExecute(result: String?) {
            try {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                if (result == null) {
                    Toast.makeText(this@RingToneActivity, "Could not save the file", Toast.LENGTH_LONG).show()
                } else if (type == DOWNLOAD_TONE) {
                    // Shows the folder, not the file name.
                    Toast.makeText(this@RingToneActivity, "Download successfully at :" + util.downlpoadMusicPath(this@RingToneActivity), Toast.LENGTH_LONG).show()
                    DBOperation.addDownlaodCount(this@RingToneActivity,arr_songlist[currenttrack]!!)
                    setlog("Download")
                } else if (type == SHARE_TONE) {
                    val share = Intent(Intent.ACTION_SEND).setType("audio/*")
                    // Below Q the copy is a plain file, shared by its path.
                    share.putExtra(Intent.EXTRA_STREAM, ringUri ?: Uri.fromFile(File(filepath!!)))
                    startActivity(Intent.createChooser(share, "Share ringtone via:"))
                    setlog("Share")
                    DBOperation.addShareCount(this@RingToneActivity,arr_songlist[currenttrack]!!)
                } else {
                    // Only ringtone, alarm and notification types reach here.
                    saveas(type, ringUri, filepath, values)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        init {
            // The constructor argument picks the task's outcome and is fixed for the task's life.
            this.type = type
        }
    }

    // Stops playback only if audio is active and this player is playing, then takes the ticker off
    // the handler so it stops re-posting.
    override fun onBackPressed() {
        super.onBackPressed()
        if (manager!!.isMusicActive) {
            if (mp!!.isPlaying) {
                mp!!.stop()
            }
        }
        if (mHandler != null && mRunnable != null) {
            mHandler!!.removeCallbacks(mRunnable!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released before the ticker is removed; the runnable checks mp only for null, so a tick
        // that still ran would throw and be caught there.
        mp!!.release()
        if (mHandler != null && mRunnable != null) {
            mHandler!!.removeCallbacks(mRunnable!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.optionsmenu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            // Starts the permission chain that ends in setting(), which shows the set-as dialog.
            givePermission()
        }
        return super.onOptionsItemSelected(item)
    }

    // Maps a set-as dialog position to a task type: 0 ringtone, 1 alarm, 2 notification, 3 share;
    // other positions do nothing. It has the same cached-file guard as the download button.
    open fun onOptionItemclick(position: Int) {
        try {

            if (audiofile== null || audiofile!!.length() <= 0) {
                showDownloadingtoast()
                return
            }
            when (position) {
                0 -> {
                    // The task starts before the dialog is closed; a null dialog only skips the
                    // dismiss.
                    DownloadFileAsync(RING_TONE).execute()
                    if (setAsDialog == null) return
                    setAsDialog!!.dismiss()
                }
                1 -> {
                    DownloadFileAsync(ALARM_TONE).execute()
                    if (setAsDialog == null) return
                    setAsDialog!!.dismiss()
                }
                2 -> {
                    DownloadFileAsync(NOTIFICATION_TONE).execute()
                    if (setAsDialog == null) return
                    setAsDialog!!.dismiss()
                }
                3 -> {
                    DownloadFileAsync(SHARE_TONE).execute()
                    if (setAsDialog == null) return
                    setAsDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The id is parsed as an Int; a non-numeric id throws NumberFormatException, which the try in
    // each caller catches, so that caller's later steps are skipped.
    private fun setlog(type: String) {
        if (arr_songlist[currenttrack]!!.id != null) {
            val ringid = arr_songlist[currenttrack]!!.id!!.toInt()
            util.logevent(ringid, arr_songlist[currenttrack]!!.name.toString(), type)
        }
    }

    // Fetches the current track's ringurl on a Retrofit background thread; on Android the
    // callbacks run on the main thread, where the body is written to the cache file and playback
    // starts.
    private fun download() {
        try {
            apiprogressbar.visibility = View.VISIBLE
            isdownloading = true
            val apiService: APIInterface? = APIClient.getClient()!!.create(APIInterface::class.java)
            val call: Call<ResponseBody>? = apiService?.filedownload(arr_songlist[currenttrack]!!.ringurl)
            call?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    apiprogressbar.visibility = View.GONE
                    isdownloading = false
                   try {
                        val saveFileInputFile = File(SP.getFilePATH(this@RingToneActivity)+
                                File.separator + arr_songlist[currenttrack]!!.id)
                        // A non-success response has a null body, so nothing is written or played
                        // and the progress bar just hides.
                        if (response.body() != null && writeResponseBodyToDisk(response.body(), saveFileInputFile))
                        {
                            audiofile= saveFileInputFile
                            // Plays only when the whole body was written; a partial file is
                            // deleted in writeResponseBodyToDisk.
                            mplay()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Both failure paths clear the flag so next and previous work again.
                    call.cancel()
                    isdownloading = false
                    apiprogressbar.visibility = View.GONE
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            isdownloading = false
            apiprogressbar.visibility = View.GONE
        }
    }

    // Streams the body in 4096-byte chunks. Returns true only if every read, write and close
    // succeeded; any exception gives false, closes both streams and deletes the part written, so
    // the next visit fetches the track again.
    private fun writeResponseBodyToDisk(body: ResponseBody?, futureFile: File): Boolean {
        var result = false
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val buffer = ByteArray(4096)
            // A null body throws here and is handled by the catch like any other failure.
            inputStream = body!!.byteStream()
            outputStream = FileOutputStream(futureFile)
            while (true) {
                val read: Int = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush()
            inputStream.close()
            outputStream.close()
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            futureFile.delete()
            inputStream?.close()
            outputStream?.close()
        }
        return result
    }

    // Codes 1 to 5 are the DownloadFileAsync types; SETTING_DIALOG is the request code for the
    // write-settings screen.
    companion object {
        private const val PERMISSION_REQUEST_CODE = 1
        private const val RING_TONE = 1
        private const val ALARM_TONE = 2
        private const val NOTIFICATION_TONE = 3
        private const val SHARE_TONE = 4
        private const val DOWNLOAD_TONE = 5
        private const val SETTING_DIALOG = 25
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar up arrow through onBackPressed, so playback stops and the ticker is
        // removed there as well.
        onBackPressed()
        return true
    }

    // Adds the server's favourite count, parsed from text, to a_favourite: "12" and 1 show "13". A
    // non-numeric count throws NumberFormatException. runOnUiThread runs at once on the UI thread
    // and posts there from any other thread.
    fun setFavTextCount() {
        this@RingToneActivity.runOnUiThread {
            fav_cnt.text = (Integer.parseInt(arr_songlist[currenttrack]!!.favourite.toString()) + arr_songlist[currenttrack]!!.a_favourite).toString()
        }
    }

    // Same sum for downloads: a download of "7" and a_download 2 show "9".
    fun setDownloadTextCount() {
        this@RingToneActivity.runOnUiThread {
            download_cnt.text = (Integer.parseInt(arr_songlist[currenttrack]!!.download.toString()) + arr_songlist[currenttrack]!!.a_download).toString()
        }
    }

    // The filled and outline icons are switched only through these two methods.
    fun setFavFilled() {
        this@RingToneActivity.runOnUiThread {
            ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_24)
        }
    }

    fun setFavNotFilled() {
        this@RingToneActivity.runOnUiThread {
            ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_border_24)
        }
    }
}
