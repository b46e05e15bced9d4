/*
 * Parses SVGA animations from either a web URL or a plain name through one SVGAParser and plays
 * them in an SVGAImageView. loadSvg installs the parsed drawable and starts playback itself, while
 * loadSvgVideoEntity only passes the parsed entity to its caller. Both count repeats in a local
 * counter read by an SVGACallback, and both call finish on a parse error and again when the view
 * reports the animation finished.
 */
package com.syratro.android.utils

import com.blankj.utilcode.util.RegexUtils
import com.syratro.android.BaseApplication
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.MalformedURLException
import java.net.URL

class SvgUtil {

    private val svgParser = SVGAParser(BaseApplication.getInstance())

    fun loadSvg(
        name: String,
        svgImageView: SVGAImageView,
        repeatTimes: Int? = 0,
        complete: (() -> Unit)? = null,
        finish: (() -> Unit)? = null
    ) {
        // The callback below captures this counter and shares it across its onRepeat calls. Each
        // loadSvg call makes a fresh one, so counts never carry over between loads.
        var repeatNum = 0
        // A string that RegexUtils accepts as a URL goes through URL(name), which can throw
        // MalformedURLException. Any other string goes to the parser's name-based overload.
        if (RegexUtils.isURL(name)) {
            svgParser.parse(
                URL(name),
                object : SVGAParser.ParseCompletion {
                    override fun onError() {
                        finish?.invoke()
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        complete?.invoke()
                        svgImageView.setImageDrawable(SVGADrawable(videoItem))
                        svgImageView.startAnimation()
                    }
                }
            )
        } else {
            svgParser.parse(
                name,
                object : SVGAParser.ParseCompletion {
                    override fun onError() {
                        finish?.invoke()
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        complete?.invoke()
                        svgImageView.setImageDrawable(SVGADrawable(videoItem))
                        svgImageView.startAnimation()
                    }
                }
            )
        }

        // This callback is set on every call, whichever branch ran and whether or not parsing
        // succeeds.
        svgImageView.setCallback(object : SVGACallback {
            override fun onPause() {}

            override fun onFinished() {
                finish?.invoke()
            }

            override fun onRepeat() {
                repeatNum += 1
                if (repeatTimes != null) {
                    // With repeatTimes = 2, the first repeat makes repeatNum 1 and the second
                    // makes it 2, which pauses the view. With the default 0 or with null the check
                    // never matches, so playback is not stopped here.
                    if (repeatNum == repeatTimes) {
                        svgImageView.pauseAnimation()
                    }
                }
            }

            override fun onStep(frame: Int, percentage: Double) {}
        })
    }

    /**
     * This method only parses: the entity goes to complete, and the view is given no drawable and
     * not started, so the caller must do that. finish defaults to a no-op lambda.
     */
    @Throws(MalformedURLException::class)
    fun loadSvgVideoEntity(
        name: String,
        svgImageView: SVGAImageView,
        repeatTimes: Int? = 0,
        complete: ((SVGAVideoEntity) -> Unit)? = null,
        finish: () -> Unit = {}
    ) {
        var repeatNum = 0
        if (RegexUtils.isURL(name)) {
            svgParser.parse(
                URL(name),
                object : SVGAParser.ParseCompletion {
                    override fun onError() {
                        finish()
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        complete?.invoke(videoItem)
                    }
                }
            )
        } else {
            svgParser.parse(
                name,
                object : SVGAParser.ParseCompletion {
                    override fun onError() {
                        finish()
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        complete?.invoke(videoItem)
                    }
                }
            )
        }

        // Only a repeatTimes of exactly 0 skips the callback. Null still installs it, but then
        // onRepeat never pauses and only onFinished has an effect.
        if (repeatTimes != 0) {
            svgImageView.setCallback(object : SVGACallback {
                override fun onPause() {}

                override fun onFinished() {
                    finish()
                }

                override fun onRepeat() {
                    repeatNum += 1
                    if (repeatTimes != null) {
                        if (repeatNum == repeatTimes) {
                            svgImageView.pauseAnimation()
                        }
                    }
                }

                override fun onStep(frame: Int, percentage: Double) {}
            })
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): SvgUtil {
            // Each call builds a new SvgUtil, and with it a new parser, so callers get no shared
            // instance.
            return SvgUtil()
        }
    }
}
