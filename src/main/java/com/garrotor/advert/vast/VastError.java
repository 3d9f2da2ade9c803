package com.garrotor.advert.vast;

import android.media.MediaPlayer;

/**
 * Class representation of the Error in VAST
 */
    public class VastError {

        /**
         * The default of 900 is the code computeErrorCode uses for MEDIA_ERROR_UNKNOWN.
         */
        protected int errorCode = 900;

        /**
         * Create a vast error given an argument
         * @param errorCode error code that is an android-readable error code.
         */
        public VastError(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Create a vast error given an argument
         * @param errorType the type of error (either MediaPlayer.MEDIA_ERROR_SERVER_DIED or MediaPlayer.MEDIA_ERROR_UNKNOWN)
         * @param extra the extra error information
         */
        VastError(int errorType, int extra) {
            errorCode = computeErrorCode(errorType, extra);
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Compute the error code that should be used.
         * @param errorType the media player error type
         * @param extra the extra error information
         * @return the VAST error code
         */
        private int computeErrorCode(int errorType, int extra) {
            // Any error type other than MEDIA_ERROR_UNKNOWN starts at 405. If the extra value is
            // Integer.MIN_VALUE, the code becomes 401; if it is MEDIA_ERROR_TIMED_OUT, the code
            // becomes 402, whatever the error type.
            int errorCode = errorType != MediaPlayer.MEDIA_ERROR_UNKNOWN ? 405 : 900;

            switch(extra){
                case Integer.MIN_VALUE:
                    errorCode = 401;
                    break;

                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errorCode = 402;
                    break;
            }
            return errorCode;
        }
    }
