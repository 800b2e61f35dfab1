/*
 * Collects share settings in Builder, and shareBySystem turns them into one ACTION_SEND intent. A
 * component set on the builder, as ShareComponentUtil sets one, sends the intent straight to that
 * activity. Without one, the system chooser is shown with the builder's title. An optional
 * Share2IntentProcessor can change the intent just before it starts.
 */
package com.elteno.base.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares text or a file through an ACTION_SEND intent: straight to the target app's share screen
 * when one is set, otherwise through the system chooser.
 */
public class Share2 {

    /**
     * The builder itself is kept, not a copy of its values, so changing it after build changes
     * what later shareBySystem calls send.
     */
    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    public void shareBySystem() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The text extra is set even when it is null. The file stream and its read grant are added
        // only when a file URI is set.
        share.setType(builder.contentType);
        share.putExtra(Intent.EXTRA_TEXT, builder.textContent);
        if (builder.shareFileUri != null) {
            share.putExtra(Intent.EXTRA_STREAM, builder.shareFileUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (builder.componentPackageName != null) {
            share.setComponent(new ComponentName(builder.componentPackageName, builder.componentClassName));
        }
        if (builder.postProcessor != null) {
            // Runs after the intent is complete but before it starts, so the processor sees, and
            // can change, every extra and the component.
            builder.postProcessor.PostProcessIntent(share, this);
        }
        // The choice between a direct start and the chooser rests on the builder's package name,
        // not on the intent. A component that the processor sets or clears therefore does not
        // change that choice.
        if (builder.componentPackageName != null) {
            builder.activity.startActivity(share);
        } else {
            builder.activity.startActivity(Intent.createChooser(share, builder.title));
        }
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String textContent;
        private String title;
        private Uri shareFileUri;
        private String componentPackageName;
        private String componentClassName;
        private Share2IntentProcessor postProcessor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        /**
         * Shares straight to this activity of another app instead of the chooser.
         */
        public Builder setShareToComponent(String packageName, String className) {
            this.componentPackageName = packageName;
            this.componentClassName = className;
            return this;
        }

        public Builder setPostProcessor(Share2IntentProcessor postProcessor) {
            this.postProcessor = postProcessor;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
