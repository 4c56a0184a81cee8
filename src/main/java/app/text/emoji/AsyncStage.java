/*
 * Declares the abstract steps a stage subclass must supply: attach, dispatch, a readiness check
 * and prepare.
 */
package app.text.emoji;

import app.core.AppHelper;

import app.stage.StageData;

public abstract class AsyncStage {
    public abstract void attach(AppHelper image, BaseTask listener);

    public abstract void dispatch(StageData emojiData, StageListener animData);

    public abstract boolean isReady();

    public abstract void prepare();
}
