/*
 * Runs a duplicate-image scan as a bound Android service and publishes its state through a
 * BehaviorSubject, which gives each new observer the latest state. Clients bind to reach the
 * service via LocalBinder, may register one listener with subscribe, then call findDuplicates. The
 * scan streams CompareProgress items from imageInteractor.compare(), and the item carrying the
 * grouped result goes on to mapImages. The mapped list ends the scan with a Scanned state, a
 * listener callback and stopSelf. Both Rx chains do their work on the io scheduler and deliver on
 * the main thread.
 */
package com.zaldarex.duplicatesfinder.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.zaldarex.duplicatesfinder.DuplicatesFinder
import com.zaldarex.duplicatesfinder.model.entity.BaseImageModel
import com.zaldarex.duplicatesfinder.model.entity.CompareProgress
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult
import com.zaldarex.duplicatesfinder.model.interactor.ImageInteractor
import com.zaldarex.duplicatesfinder.service.ScanViewState.Error
import com.zaldarex.duplicatesfinder.service.ScanViewState.Idle
import com.zaldarex.duplicatesfinder.service.ScanViewState.ScanInProgress
import com.zaldarex.duplicatesfinder.service.ScanViewState.Scanned
import com.zaldarex.duplicatesfinder.service.ScanViewState.ScanningStarted

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import timber.log.Timber

class DuplicateFinderService : Service() {
    private lateinit var imageInteractor: ImageInteractor
    /**
     * Only one listener is kept: each subscribe call replaces the previous one, and nothing here
     * clears it.
     */
    private var listener: IDuplicatesFinderService? = null
    private var duplicatesFinder: DuplicatesFinder? = null
    private val viewStateSubject: BehaviorSubject<ScanViewState> =
        BehaviorSubject.createDefault(Idle)
    private var compareImagesDisposable: Disposable? = null
    private var mapImagesDisposable: Disposable? = null
    private val binder = LocalBinder()
    private var startTime: Long = 0

    override fun onCreate() {
        super.onCreate()

        duplicatesFinder = DuplicatesFinder.getInstance(this)
        imageInteractor = DuplicatesFinder.getImageInteractor()

        Timber.d("onCreate service")

        // Duplicates saved by an earlier scan are reported at creation, so a client binding later
        // sees Scanned with their count instead of Idle.
        val photos = imageInteractor.getPhotoDuplicates()
        if (!photos.isNullOrEmpty()) {
            viewStateSubject.onNext(Scanned(photos.size))
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Timber.i("Received start id $startId: $intent")
        // NOT_STICKY means the system does not recreate the service after killing it, so a scan
        // interrupted that way does not resume.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onDestroy() {
        // Disposing both chains stops any further delivery to viewStateSubject and the listener
        // once the service is destroyed.
        compareImagesDisposable?.dispose()
        mapImagesDisposable?.dispose()
        super.onDestroy()
    }

    fun getScanningStatus(): Subject<ScanViewState> = viewStateSubject

    inner class LocalBinder : Binder() {
        val service: DuplicateFinderService
            get() = this@DuplicateFinderService
    }

    fun subscribe(listener: IDuplicatesFinderService) {
        this.listener = listener
    }

    fun findDuplicates() {
        // Any running scan is cancelled before a new one starts, so only one compare chain feeds
        // the state at a time.
        val disposable = this.compareImagesDisposable
        if (disposable != null) {
            if (!disposable.isDisposed) {
                this.compareImagesDisposable?.dispose()
            }
        }

        startTime = System.currentTimeMillis()

        this.compareImagesDisposable = imageInteractor.compare()
            .doOnSubscribe {
                viewStateSubject.onNext(ScanningStarted)
                imageInteractor.cleanStorage()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<CompareProgress>() {
                override fun onNext(progress: CompareProgress) {
                    // An item with currentImage drives the progress state, and one with only a
                    // result starts mapping; an item with neither is ignored.
                    if (progress.currentImage != null) {
                        viewStateSubject.onNext(
                            ScanInProgress(
                                getTotal = progress.totalImages,
                                currentProgress = progress.currentImage
                            )
                        )
                        listener?.onProgressChanged(
                            progress = progress.currentImage,
                            total = progress.totalImages
                        )
                    } else if (progress.result != null) {
                        onCompareImagesCompleted(progress.result)
                    }
                }

                // An error leaves the service running with the state at Error. onComplete does
                // nothing because the result item already signals the end of the scan.
                override fun onError(ex: Throwable) {
                    viewStateSubject.onNext(Error(ex))
                }

                override fun onComplete() {

                }
            })
    }

    fun getDuplicatedImages() = imageInteractor.getPhotoDuplicates()

    private fun onCompareImagesCompleted(result: List<Set<BaseImageModel>>) {
        // Mapping failures also end in the Error state, and the disposable is kept so onDestroy
        // can cancel the chain.
        mapImagesDisposable = imageInteractor.mapImages(result)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { photos -> onCompareImagesSuccess(photos) },
                { ex -> viewStateSubject.onNext(Error(ex)) }
            )
    }

    private fun onCompareImagesSuccess(result: List<GroupingResult>) {
        // Integer division of milliseconds drops the fraction, so 12500 ms logs 12 seconds.
        Timber.d("Scan completed in:" + (System.currentTimeMillis() - startTime) / 1000 + " seconds")
        viewStateSubject.onNext(Scanned(result.size))
        listener?.onScanningComplete()
        // A bound service stays alive while clients remain bound, so stopSelf takes effect only
        // after they unbind.
        stopSelf()
    }
}
