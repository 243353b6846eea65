package glide.registry;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 在 {@link RegistryComponent} 的基础上增加类型注册回调
 */
public abstract class TypeRegistryComponent extends RegistryComponent {
    /**
     * 默认返回 true
     */
    public boolean isEnabled() {
        // Returns true unless a subclass overrides it; the shown code never reads this flag.
        return true;
    }

    /**
     * 类型注册回调，默认为空实现。
     * @param context The context.
     * @param registry The registry to use.
     */
    public void registerTypes(@NonNull Context context, @NonNull com.bumptech.glide.d_2 registry) {}

}
