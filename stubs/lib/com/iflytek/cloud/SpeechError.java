// Stand-in for iFlytek speech (com.iflytek.cloud), which no registry here serves. The stand-in engine
// never fails, so it never makes one: onCompleted gets null.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
