/*
 * Lists one extension class name in an @Index annotation for Glide's annotation processor.
 */
package com.bumptech.glide.annotation.compiler;

@Index(
   extensions = "com.zalrevo.business.app.MyAppExtension"
)
public class GlideIndexer_GlideExtension_com_zalrevo_business_app_MyAppExtension {
}
