// hsnface: the app's face detection for FaceDetectEngine.Exec, on OpenCV.
// Finds the face and its two eyes in the photo and answers "scale,degree,moveX,moveY,B,G,R": the
// shift, then the scale and turn about the template eye centre, that carry the detected eyes onto
// the template eye points, and the face's skin colour (-1s when it can't be measured). Errors:
// "ERROR1" too dark, "ERROR2" no face or no two eyes, "ERROR3" face too small or too large.
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include <algorithm>
#include <cmath>
#include <cstdio>
#include <string>
#include <vector>

static const double MIN_SCALE = 0.25;
static const double MAX_SCALE = 4.0;

static std::string str(JNIEnv *env, jstring s) {
    const char *c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

static bool larger(const cv::Rect &a, const cv::Rect &b) { return a.area() > b.area(); }

static std::string detect(jint *px, int w, int h, int lx, int ly, int rx, int ry, int midVal, bool mirror,
                          const std::string &faceXml, const std::string &eyeXml) {
    if (mirror) {
        for (int y = 0; y < h; y++) std::reverse(px + y * w, px + (y + 1) * w);
    }
    cv::Mat bgr(h, w, CV_8UC3);
    for (int i = 0; i < w * h; i++) {
        unsigned int p = (unsigned int) px[i];
        bgr.data[i * 3] = p & 0xff;
        bgr.data[i * 3 + 1] = (p >> 8) & 0xff;
        bgr.data[i * 3 + 2] = (p >> 16) & 0xff;
    }
    cv::Mat gray;
    cv::cvtColor(bgr, gray, cv::COLOR_BGR2GRAY);
    // The template's mid value is the least mean brightness a photo needs.
    if (cv::mean(gray)[0] < midVal) return "ERROR1";
    cv::equalizeHist(gray, gray);

    cv::CascadeClassifier faceCascade, eyeCascade;
    if (!faceCascade.load(faceXml) || !eyeCascade.load(eyeXml)) return "ERROR2";
    std::vector<cv::Rect> faces;
    faceCascade.detectMultiScale(gray, faces, 1.1, 3, 0, cv::Size(30, 30));
    if (faces.empty()) return "ERROR2";
    cv::Rect face = *std::min_element(faces.begin(), faces.end(), larger);

    // Eyes lie in the upper part of the face; the two largest are taken.
    cv::Rect upper(face.x, face.y, face.width, face.height * 6 / 10);
    std::vector<cv::Rect> eyes;
    eyeCascade.detectMultiScale(gray(upper), eyes, 1.1, 3, 0, cv::Size(face.width / 10, face.width / 10));
    if (eyes.size() < 2) return "ERROR2";
    std::sort(eyes.begin(), eyes.end(), larger);
    cv::Point2d a(upper.x + eyes[0].x + eyes[0].width / 2.0, upper.y + eyes[0].y + eyes[0].height / 2.0);
    cv::Point2d b(upper.x + eyes[1].x + eyes[1].width / 2.0, upper.y + eyes[1].y + eyes[1].height / 2.0);
    cv::Point2d left = (a.x < b.x) ? a : b, right = (a.x < b.x) ? b : a;

    double detected = std::hypot(right.x - left.x, right.y - left.y);
    double templ = std::hypot(rx - lx, ry - ly);
    if (detected < 1) return "ERROR2";
    double scale = templ / detected;
    if (scale < MIN_SCALE || scale > MAX_SCALE) return "ERROR3";
    double degree = (std::atan2(ry - ly, rx - lx) - std::atan2(right.y - left.y, right.x - left.x)) * 180.0 / CV_PI;
    double moveX = (lx + rx) / 2 - (left.x + right.x) / 2;
    double moveY = (ly + ry) / 2 - (left.y + right.y) / 2;

    // Skin: the cheek area below the eyes, between them.
    int B = -1, G = -1, R = -1;
    cv::Rect cheek((int) (left.x + detected * 0.25), (int) ((left.y + right.y) / 2 + detected * 0.3),
                   (int) (detected * 0.5), (int) (detected * 0.3));
    cheek &= cv::Rect(0, 0, w, h);
    if (cheek.area() > 0) {
        cv::Scalar m = cv::mean(bgr(cheek));
        B = (int) m[0];
        G = (int) m[1];
        R = (int) m[2];
    }
    char out[128];
    snprintf(out, sizeof out, "%f,%f,%f,%f,%d,%d,%d", scale, degree, moveX, moveY, B, G, R);
    return out;
}

extern "C" JNIEXPORT jstring JNICALL Java_jp_co_bradalix_hairstylenavi_FaceDetectEngine_Exec(
        JNIEnv *env, jobject, jintArray pixels, jint w, jint h, jint leftEyeX, jint leftEyeY, jint rightEyeX,
        jint rightEyeY, jint midVal, jint isMirror, jstring faceXml, jstring eyeXml, jint, jint, jint) {
    jint *px = env->GetIntArrayElements(pixels, nullptr);
    std::string res = detect(px, w, h, leftEyeX, leftEyeY, rightEyeX, rightEyeY, midVal, isMirror != 0,
                             str(env, faceXml), str(env, eyeXml));
    env->ReleaseIntArrayElements(pixels, px, 0);
    return env->NewStringUTF(res.c_str());
}
