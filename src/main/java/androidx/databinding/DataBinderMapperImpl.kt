/*
 * Resolves bindings by reflection from the root view's tag. The layout name inside the tag becomes
 * a class name, whose (DataBindingComponent, View) constructor builds the binding, and getLayoutId
 * turns the same name into an R.layout field value.
 */
package androidx.databinding

import android.view.View
import com.raltedex.platform.R

/**
 * What the data binding compiler would generate: a layout tagged "layout/<name>_0" binds to
 * com.raltedex.platform.databinding.<Name>Binding.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        val name = layoutName(view.tag as? String ?: return null) ?: return null
        // Example: "layout/fragment_mine_0" gives "fragment_mine", which gives
        // "FragmentMineBinding".
        val binding = "com.raltedex.platform.databinding." +
            name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "Binding"
        return Class.forName(binding).getConstructor(DataBindingComponent::class.java, View::class.java)
            .newInstance(component, view) as ViewDataBinding
    }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    /**
     * Gives 0 when the tag does not match the pattern or no R.layout field has that name.
     */
    override fun getLayoutId(tag: String?): Int =
        layoutName(tag)?.let { runCatching { R.layout::class.java.getField(it).getInt(null) }.getOrNull() } ?: 0

    override fun convertBrIdToString(id: Int): String? = if (id == 0) "_all" else null

    private fun layoutName(tag: String?): String? =
        tag?.takeIf { it.startsWith("layout/") && it.endsWith("_0") }?.removePrefix("layout/")?.removeSuffix("_0")
}
