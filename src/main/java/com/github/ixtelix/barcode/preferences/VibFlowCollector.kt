package com.github.ixtelix.barcode.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** 自定义 VibFlowCollector 实现的 FlowCollector ，进一步处理数据流 */
// 自定义的 VibFlowCollector 对象参数 Boolean 是真正的结果类型
class VibFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    /**
     * The unchecked cast throws if the upstream emits anything but Preferences; an unset key
     * yields false.
     */
    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[PreferencesKeys.KEY_IS_VIBRATE] ?: false)
    }
}
