[
 {
  "advTitle": "Bakery",
  "advDesc": "Fresh bread every morning from six.",
  "advImage": "http://www.ads-host.example/images/brown.png",
  "advPostedDate": "2026-12-01"
 },
 {
  "advTitle": "Bookshop",
  "advDesc": "New and second-hand books.",
  "advImage": "http://www.ads-host.example/images/olive.png",
  "advPostedDate": "2026-12-02"
 }
]
