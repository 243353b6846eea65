package glide.registry;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.i_2;

/**
 * 已废弃的注册接口
 *
 *  registerTypes  类型注册
 *  registerFactories  工厂注册
 */
@Deprecated
public interface LegacyRegistrar {

    /**
     * 类型注册
     */
    void registerTypes(@NonNull Context context, @NonNull com.bumptech.glide.d_2 registry);

    /**
     * 工厂注册
     */
    void registerFactories(@NonNull Context context, @NonNull com.bumptech.glide.c_2 glide, @NonNull  i_2 registry);
}
