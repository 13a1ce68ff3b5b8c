package androidx.databinding

import android.view.View
import com.velleza.king.R
import com.velleza.king.databinding.ActivityMainBinding

class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int) =
        if (layoutId == R.layout.activity_main) ActivityMainBinding(component, view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int) = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int) = null
}
