package app.keyboard;

import com.google.mlkit.common.model.DownloadConditions;

import tasks.PendingTask;
import tasks.SuccessListener;
import tasks.TaskContinuation;
import translate.Translator;

// Task hooks: then() schedules work on the translator for the given token,
// onSuccess() hands a success value to the wrapped listener.
public final class TranslatorTask implements TaskContinuation, SuccessListener {
    public final int kind;
    public final Object target;

    public TranslatorTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object then(PendingTask it) {
        // then() ignores kind and needs a DownloadConditions target. onSuccess() needs a listener
        // target instead, so one instance serves only one of the two hooks.
        var conditions = (DownloadConditions) target;
        var translatorHolder = GeminiClient.englishTranslatorHolder;
        // Always the Arabic→English translator: this step downloads the second model.
        Translator translator = (Translator) translatorHolder.getValue();
        return GeminiClient.download(translator, conditions);
    }

    @Override
    public void onSuccess(Object value) {
        // Kind 0 needs a ForwardingListener target and any other kind a DownloadListener. A
        // mismatch throws ClassCastException.
        switch (kind) {
        case 0:
            ((ForwardingListener) target).onComplete(value);
            return;
        default:
            ((DownloadListener) target).onComplete(value);
            return;
        }
    }
}
