/*
 * Base class whose registerFactories hook does nothing, so subclasses override only the callbacks
 * they need.
 */
package glide.registry;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.i_2;

/**
 * 注册回调的基类，默认不做任何处理
 */
public abstract class RegistryComponent {

    public void registerFactories(@NonNull Context context, @NonNull com.bumptech.glide.c_2 glide, @NonNull i_2 registry) {}
}
