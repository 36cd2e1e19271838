${subject!"Report"}
<#if reportImageURL??>${reportImageURL}<#else>The report is attached.</#if>
